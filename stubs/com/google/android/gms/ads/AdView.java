package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** Stand-in for com.google.android.gms.ads.AdView: a plain banner that loads at once, with no network. */
public class AdView extends TextView {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#ECEFF1"));
        setTextColor(Color.parseColor("#37474F"));
        setPadding(0, 24, 0, 24);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored: fixed text and an immediate onAdLoaded, where the library fetches an
     * ad.
     */
    public void loadAd(AdRequest request) {
        setText("Ad (stand-in banner)");
        if (listener != null) listener.onAdLoaded();
    }

    public void destroy() {
        listener = null;
    }

    public void pause() {
    }

    public void resume() {
    }
}
