package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

/**
 * Stand-in replacement for Play's in-app review manager (see README). There is no review service
 * here: a request always succeeds, and launching the flow shows nothing and completes, as Play does
 * when it decides not to show the review card.
 */
public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return Task.completed(new ReviewInfo(), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        return Task.completed(null, null);
    }
}
