package w1;

/** Stand-in for com.google.android.gms.ads.AdRequest (minified w1.e_2). */
public class e_2 {

    /** AdRequest.Builder (minified a_2). */
    public static class a_2 {

        /** build */
        public e_2 c() {
            return new e_2();
        }
    }
}
