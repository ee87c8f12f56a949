package com.google.android.play.core.review;

import android.content.Context;

/** Stand-in replacement for Play's in-app review factory (the Play review service can't be had here; see README). */
public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
