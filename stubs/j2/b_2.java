package j2;

/** Stand-in for com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback (minified j2.b_2). */
public abstract class b_2 {

    /** onAdFailedToLoad */
    public abstract void a(w1.j_2 error);

    /** onAdLoaded */
    public abstract void b(a_2 ad);
}
