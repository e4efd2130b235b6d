/*
 * Stand-in for the ads service's AdRequest (the ad service is not rebuilt here): a request that
 * carries nothing, since no ad ever loads.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
