package com.google.android.play.core.review;

import android.content.Context;

/** Stand-in for com.google.android.play.core.review.ReviewManagerFactory. */
public final class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        // Context ignored, unlike the library's.
        return new ReviewManager();
    }
}
