package w1;

/** Stand-in for com.google.android.gms.ads.AdListener (minified w1.b_2). */
public abstract class b_2 {

    /** onAdLoaded */
    public void i() {
    }
}
