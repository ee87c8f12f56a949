/*
 * Receives the result of the review-info request and, when it succeeded and the activity is not
 * finishing, starts the in-app review flow with that info. A TaskDispatcher of kind 0 bound to the
 * manager receives the flow's completion.
 */
package unnamed;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

/**
 * Answer to ReviewPromptManager's review request: launches the review flow on the activity; the
 * flow's completion records the prompt time (TaskDispatcher.recordPromptTime).
 */
public final class ReviewCompleteListener implements OnCompleteListener<ReviewInfo> {
    public final ReviewPromptManager manager;
    public final Activity activity;
    public final ReviewManager reviewManager;

    public ReviewCompleteListener(ReviewPromptManager manager, Activity activity, ReviewManager reviewManager) {
        this.manager = manager;
        this.activity = activity;
        this.reviewManager = reviewManager;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        // A failed request only logs its exception and returns, so no review flow starts.
        if (!task.isSuccessful()) {
            CommonUtils.logError("Review request failed: " + task.getException());
            return;
        }
        // The request completes asynchronously, so the activity may already be finishing; the flow
        // is then skipped.
        if (activity.isFinishing()) return;
        // getResult() is read only after the success check, since on a failed task it throws.
        reviewManager.launchReviewFlow(activity, task.getResult())
                .addOnCompleteListener(new TaskDispatcher(manager, (byte) 0));
    }
}
