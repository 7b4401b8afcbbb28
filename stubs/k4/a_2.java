package k4;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;

/** Stand-in for com.google.android.play.core.review.ReviewManager (minified k4.a_2): the review flow runs and ends at once. */
public class a_2 {

    /** requestReviewFlow */
    public n4.e_2<ReviewInfo> b() {
        return new n4.e_2<>(new ReviewInfo(), true);
    }

    /** launchReviewFlow */
    public n4.e_2<Void> a(Activity activity, ReviewInfo info) {
        return new n4.e_2<>(null, true);
    }
}
