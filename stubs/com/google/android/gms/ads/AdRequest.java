/* Stand-in for Google Mobile Ads' AdRequest: keeps the network extras it was built with. */
package com.google.android.gms.ads;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdRequest {

    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    /** The extras added for adapterClass, or null. */
    @Nullable
    public Bundle getNetworkExtrasBundle(@NonNull Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public static class Builder {

        private final Map<Class<?>, Bundle> networkExtras = new LinkedHashMap<>();

        @NonNull
        public Builder addNetworkExtrasBundle(@NonNull Class<?> adapterClass,
                @NonNull Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        @NonNull
        public AdRequest build() {
            return new AdRequest(new LinkedHashMap<>(networkExtras));
        }
    }
}
