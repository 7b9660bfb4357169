/* Stand-in for Google Mobile Ads' AdListener: told how a banner load went. */
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(@NonNull LoadAdError error) {
    }
}
