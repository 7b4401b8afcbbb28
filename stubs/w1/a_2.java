package w1;

/** Stand-in for com.google.android.gms.ads.AdError (minified w1.a_2). */
public class a_2 {
    private final int code;
    private final String domain, message;

    public a_2(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    /** getCode */
    public int a() {
        return code;
    }

    /** getDomain */
    public String b() {
        return domain;
    }

    /** getMessage */
    public String c() {
        return message;
    }
}
