// Stand-in for the ad SDK's request, as MainActivity builds it for the AdView stand-in.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
