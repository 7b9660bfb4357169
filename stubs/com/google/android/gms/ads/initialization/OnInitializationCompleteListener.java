/* Stand-in for Google Mobile Ads' OnInitializationCompleteListener: told when MobileAds has initialized. */
package com.google.android.gms.ads.initialization;

import androidx.annotation.NonNull;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(@NonNull InitializationStatus status);
}
