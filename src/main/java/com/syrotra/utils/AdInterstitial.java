/*
 * Wraps a Google Mobile Ads interstitial for one Activity: each request builds a new ad, starts
 * loading it, and shows it on arrival only if the onLoad flag is set by then.
 */
package com.syrotra.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdInterstitial {

    /**
     * Read when the ad finishes loading, not when request runs, so setting it after request still
     * counts until the load completes.
     */
    private boolean onLoad;
    Activity context;
    InterstitialAd interstitial;

    public AdInterstitial(Activity c) {
        context = c;
        this.onLoad = false;
    }

    public void request(String id) {

        // Each call replaces the previous ad object held in this field.
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(id);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Show as soon as it arrives only when the caller asked for it
                if (AdInterstitial.this.isOnLoad()) {
                    interstitial.show();

                }
            }

            // Load failures are ignored, so the ad is never shown until request is called again.
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
    }

    public boolean isOnLoad() {
        return onLoad;
    }

    public void setOnLoad(boolean onLoad) {
        this.onLoad = onLoad;
    }
}
