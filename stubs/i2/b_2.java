package i2;

import android.app.Activity;
import android.content.Context;

/** Stand-in for com.google.android.gms.ads.rewarded.RewardedAd (minified i2.b_2): loads at once; showing it earns the reward. */
public class b_2 {
    private w1.i_2 callback;

    /** load */
    public static void a(Context context, String adUnitId, w1.e_2 request, c_2 loadCallback) {
        loadCallback.b(new b_2());
    }

    /** setFullScreenContentCallback */
    public void b(w1.i_2 callback) {
        this.callback = callback;
    }

    /** show: shown, the reward, then dismissed */
    public void c(Activity activity, w1.n_2 rewardListener) {
        if (callback != null) callback.d();
        rewardListener.a(new a_2());
        if (callback != null) callback.a();
    }
}
