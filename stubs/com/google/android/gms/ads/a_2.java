// Stands in for Google Mobile Ads' AdListener (com.google.android.gms.ads.AdListener, obfuscated a_2):
// callbacks that do nothing unless overridden.
package com.google.android.gms.ads;

public abstract class a_2 {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
