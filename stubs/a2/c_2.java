package a2;

/** Stand-in for com.google.android.gms.ads.initialization.OnInitializationCompleteListener (minified a2.c_2). */
public interface c_2 {
    void a(b_2 status);
}
