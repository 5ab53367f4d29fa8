/*
 * Stand-in for AdMob's AdRequest (an ad service, not rebuilt): it only carries the location.
 */
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {
    private final Location location;

    private AdRequest(Builder builder) {
        location = builder.location;
    }

    public static class Builder {
        private Location location;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        /** No ads are served here, so test devices change nothing. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
