/*
 * Wraps one full-screen ad. The constructor sets its unit id from a string resource and starts
 * loading it with a shared request, and showing the ad immediately starts loading another with
 * that same request.
 */
package com.brivorio.withsong;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class InterstitialAdManager {
    private InterstitialAd interstitialAd;
    AdRequest adRequest = new AdRequest.Builder().build();

    public InterstitialAdManager(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context
                .getString(R.string.ADMOB_INTRESTITIAL_ADUNIT_ID));

        interstitialAd.loadAd(adRequest);

    }

    public final void requestNewAd() {
        interstitialAd.loadAd(adRequest);
    }

    public final void showAd() {
        interstitialAd.show();
        requestNewAd();
    }
}
