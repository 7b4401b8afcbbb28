package i2;

/** Stand-in for com.google.android.gms.ads.rewarded.RewardItem (minified i2.a_2). */
public class a_2 {
}
