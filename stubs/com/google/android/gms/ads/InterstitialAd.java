/*
 * Stand-in for the ad service's interstitial: show() opens a plain dialog naming the ad unit once
 * an ad has been loaded.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // Ignores the request and loads at once, unlike the real asynchronous load, which can
        // fail.
        loaded = true;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Dialog dialog = new Dialog(context);
        dialog.setTitle("Ad: " + adUnitId);
        dialog.show();
    }
}
