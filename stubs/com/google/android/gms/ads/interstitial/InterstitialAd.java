/* Stand-in for Google Mobile Ads' InterstitialAd: a blank ad that loads every time and is shown and dismissed at once. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Posts loadCallback.onAdLoaded(a new ad) to the main looper. */
    public static void load(@NonNull Context context, @NonNull final String adUnitId,
            @NonNull AdRequest request, @NonNull final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(@Nullable FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Posts to the main looper onAdShowedFullScreenContent() then onAdDismissedFullScreenContent();
     * nothing appears on screen. An ad shows once: a second show reports
     * onAdFailedToShowFullScreenContent instead.
     */
    public void show(@NonNull Activity activity) {
        final boolean again = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback current = callback;
                if (current == null) {
                    return;
                }
                if (again) {
                    current.onAdFailedToShowFullScreenContent(new AdError(
                            "This ad has already been shown."));
                    return;
                }
                current.onAdShowedFullScreenContent();
                current.onAdDismissedFullScreenContent();
            }
        });
    }
}
