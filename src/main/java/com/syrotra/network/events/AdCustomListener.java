package com.syrotra.network.events;

/**
 * Callbacks of App.showInterstitialAd: onAdClosed once a shown interstitial is dismissed, or
 * onAdFailedToLoad when none could be shown, so the caller goes on either way.
 */
public abstract class AdCustomListener
{
    public void onAdLeftApplication() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdClosed(boolean earlyClose) {}
}
