package i2;

/** Stand-in for com.google.android.gms.ads.rewarded.RewardedAdLoadCallback (minified i2.c_2). */
public abstract class c_2 {

    /** onAdFailedToLoad */
    public abstract void a(w1.j_2 error);

    /** onAdLoaded */
    public abstract void b(b_2 ad);
}
