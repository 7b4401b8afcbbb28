package com.google.android.gms.ads;

/** Stand-in for com.google.android.gms.ads.FullScreenContentCallback. */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
