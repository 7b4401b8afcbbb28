package com.google.android.gms.ads.rewarded;

/** Stand-in for com.google.android.gms.ads.rewarded.RewardItem. */
public class RewardItem {
}
