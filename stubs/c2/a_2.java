package c2;

import android.app.Activity;
import android.content.Context;

/** Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (minified c2.a_2): loads at once, shows and closes. */
public class a_2 {
    private w1.i_2 callback;

    /** load */
    public static void a(Context context, String adUnitId, w1.e_2 request, b_2 loadCallback) {
        loadCallback.b(new a_2());
    }

    /** setFullScreenContentCallback */
    public void b(w1.i_2 callback) {
        this.callback = callback;
    }

    /** show */
    public void d(Activity activity) {
        if (callback == null) return;
        callback.d();
        callback.a();
    }
}
