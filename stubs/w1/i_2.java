package w1;

/** Stand-in for com.google.android.gms.ads.FullScreenContentCallback (minified w1.i_2). */
public abstract class i_2 {

    /** onAdDismissedFullScreenContent */
    public void a() {
    }

    /** onAdFailedToShowFullScreenContent */
    public void b(a_2 error) {
    }

    /** onAdShowedFullScreenContent */
    public void d() {
    }
}
