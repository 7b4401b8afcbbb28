package j2;

import android.content.Context;

/** Stand-in for com.google.android.gms.ads.appopen.AppOpenAd (minified j2.a_2): loads at once, with no network. */
public class a_2 {

    /** load */
    public static void a(Context context, String adUnitId, w1.e_2 request, b_2 loadCallback) {
        loadCallback.b(new a_2());
    }
}
