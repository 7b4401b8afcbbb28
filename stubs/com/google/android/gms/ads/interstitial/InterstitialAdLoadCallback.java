package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/** Stand-in for com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback. */
public abstract class InterstitialAdLoadCallback {

    public abstract void onAdFailedToLoad(LoadAdError error);

    public abstract void onAdLoaded(InterstitialAd ad);
}
