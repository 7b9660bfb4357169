/* Stand-in for Google Mobile Ads' LoadAdError: an AdError from loading an ad (the stand-in fills every request). */
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public class LoadAdError extends AdError {

    public LoadAdError(@NonNull String message) {
        super(message);
    }
}
