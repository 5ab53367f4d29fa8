/*
 * Stand-in for AdMob's InterstitialAd (an ad service, not rebuilt). As with the real one, a load
 * is reported to the listener later, on the main thread; show() only records that it was shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;
    private boolean shown;

    public InterstitialAd(Context context) {
    }

    /** No ads are served here, so the unit changes nothing. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        shown = true;
    }
}
