package k4;

import android.content.Context;

/** Stand-in for com.google.android.play.core.review.ReviewManagerFactory (minified k4.b_2). */
public final class b_2 {

    private b_2() {
    }

    /** create */
    public static a_2 a(Context context) {
        return new a_2();
    }
}
