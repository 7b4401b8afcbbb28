package com.google.android.gms.ads;

/** Stand-in for com.google.android.gms.ads.AdListener. */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
