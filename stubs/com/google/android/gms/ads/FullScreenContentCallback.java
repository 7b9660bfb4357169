/* Stand-in for Google Mobile Ads' FullScreenContentCallback: told when a full-screen ad shows, closes or fails to show. */
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
