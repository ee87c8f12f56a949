package com.google.android.play.core.review;

/** Stand-in replacement for Play's review-flow token (see README). */
public final class ReviewInfo {
    ReviewInfo() {
    }
}
