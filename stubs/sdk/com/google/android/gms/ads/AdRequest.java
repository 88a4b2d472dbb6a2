/* Stand-in for Google Mobile Ads' AdRequest (not served here): only the members this SDK's AdMob adapter calls. */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
