package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Stand-in for com.google.android.gms.ads.MobileAds: nothing to set up, no network. */
public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    /** Initialises, then the listener hears that it is done. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls the listener at once; the real SDK calls it only after setup finishes.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
