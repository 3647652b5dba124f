// Stand-in for the Facebook Audience Network interstitial: no ad ever loads and the listener is never called.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void loadAd() {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }
}
