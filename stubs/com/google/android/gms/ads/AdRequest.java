// Stand-in for the AdMob SDK's AdRequest: the ad service is not rebuilt, so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
