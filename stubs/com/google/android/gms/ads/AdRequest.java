// Stand-in for com.google.android.gms.ads.AdRequest and its Builder (play-services-ads, not served;
// ads come from Google's servers): a request that only describes itself, for the log.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private final String description;

    private AdRequest(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }

    public static final class Builder {
        private final StringBuilder description = new StringBuilder("AdRequest");

        public Builder addTestDevice(String deviceId) {
            description.append(" testDevice=").append(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            description.append(' ').append(adapterClass.getSimpleName()).append('=').append(networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(description.toString());
        }
    }
}
