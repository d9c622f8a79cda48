// Stands in for Google Mobile Ads' AdRequest (com.google.android.gms.ads.AdRequest) and its Builder:
// a request that carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
