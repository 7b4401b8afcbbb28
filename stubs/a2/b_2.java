package a2;

/** Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (minified a2.b_2). */
public class b_2 {
}
