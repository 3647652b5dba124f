// Stand-in for the Facebook Audience Network interstitial: no ad ever loads and the listener is never called.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void loadAd() {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.adListener = listener;
    }
}
