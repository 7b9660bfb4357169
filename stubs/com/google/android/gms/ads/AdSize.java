/* Stand-in for Google Mobile Ads' AdSize: a banner size in dp. */
package com.google.android.gms.ads;

import android.content.Context;

import androidx.annotation.NonNull;

public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner width dp wide; 90 dp high from 728 dp wide, 50 dp high below that. */
    @NonNull
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            @NonNull Context context, int width) {
        return new AdSize(width, width >= 728 ? 90 : 50);
    }
}
