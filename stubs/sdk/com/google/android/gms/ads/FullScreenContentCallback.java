/* Stand-in for the Google Mobile Ads SDK, which cannot be had here (see README): a plain ad SDK that never has an ad. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
