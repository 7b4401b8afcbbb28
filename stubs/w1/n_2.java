package w1;

/** Stand-in for com.google.android.gms.ads.OnUserEarnedRewardListener (minified w1.n_2). */
public interface n_2 {
    void a(i2.a_2 reward);
}
