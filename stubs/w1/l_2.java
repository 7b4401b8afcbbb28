package w1;

import android.content.Context;

/** Stand-in for com.google.android.gms.ads.MobileAds (minified w1.l_2): nothing to set up, no network. */
public final class l_2 {

    private l_2() {
    }

    /** initialize */
    public static void a(Context context) {
    }

    /** initialize, then the listener hears that it is done */
    public static void b(Context context, a2.c_2 listener) {
        listener.a(new a2.b_2());
    }
}
