package w1;

/** Stand-in for com.google.android.gms.ads.LoadAdError (minified w1.j_2). */
public class j_2 extends a_2 {

    public j_2(int code, String message, String domain) {
        super(code, message, domain);
    }
}
