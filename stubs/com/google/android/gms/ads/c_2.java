// Stands in for Google Mobile Ads' AdRequest (com.google.android.gms.ads.AdRequest, obfuscated c_2)
// and its Builder (c_2.a_2): a request that carries nothing.
package com.google.android.gms.ads;

public class c_2 {

    /** AdRequest.Builder. */
    public static class a_2 {
        /** build. */
        public c_2 a() {
            return new c_2();
        }
    }
}
