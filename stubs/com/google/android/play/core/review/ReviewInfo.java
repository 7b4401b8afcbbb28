package com.google.android.play.core.review;

/** Stand-in for com.google.android.play.core.review.ReviewInfo. */
public class ReviewInfo {
}
