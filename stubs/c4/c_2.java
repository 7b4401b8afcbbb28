package c4;

import android.content.Context;

/** Stand-in for com.google.android.play.core.appupdate.AppUpdateManagerFactory (minified c4.c_2). */
public final class c_2 {

    private c_2() {
    }

    /** create */
    public static b_2 a(Context context) {
        return new b_2();
    }
}
