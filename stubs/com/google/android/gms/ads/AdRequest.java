/* Stand-in for Google Mobile Ads' AdRequest: the stand-in's blank ads fill every request alike. */
package com.google.android.gms.ads;

import android.os.Bundle;

import androidx.annotation.NonNull;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /** Network extras (such as "npa") change nothing for the stand-in's blank ads. */
        @NonNull
        public Builder addNetworkExtrasBundle(@NonNull Class<?> adapterClass,
                @NonNull Bundle extras) {
            return this;
        }

        @NonNull
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
