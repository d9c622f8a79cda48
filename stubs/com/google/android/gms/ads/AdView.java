// Stands in for Google Mobile Ads' AdView (com.google.android.gms.ads.AdView): an empty framework
// FrameLayout that never gets an ad; each load reports "no fill" to the listener afterwards, as the
// real view reports its outcome after loadAd returns.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    /** AdRequest.ERROR_CODE_NO_FILL. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Fails on the main thread's next turn. */
    public void loadAd(AdRequest request) {
        // The request is ignored, and no ad size or unit id is needed, while the real view throws
        // IllegalStateException when either is unset.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
