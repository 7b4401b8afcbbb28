package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

/** Stand-in for com.google.android.play.core.review.ReviewManager: the review flow runs and ends at once. */
public class ReviewManager {

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo(), true);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        // No review dialog appears; the flow just reports success.
        return new Task<>(null, true);
    }
}
