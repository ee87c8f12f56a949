/*
 * Waits for a SwipeDismissBehavior's drag helper to finish settling a view, then reports the
 * dismissal to the behavior's listener when dismiss is set.
 */
package unnamed;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class DismissRunnable implements Runnable {
    public final SwipeDismissBehavior behavior;
    public final View view;
    public final boolean dismiss;

    public DismissRunnable(SwipeDismissBehavior swipeDismissBehavior, View view, boolean z) {
        this.behavior = swipeDismissBehavior;
        this.view = view;
        this.dismiss = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SwipeDismissBehavior swipeDismissBehavior = this.behavior;
        ViewDragHelper viewDragHelper = swipeDismissBehavior.viewDragHelper;
        View view = this.view;
        // Keep rescheduling while the drag helper is still settling the view
        if (viewDragHelper != null && viewDragHelper.isSettling()) {
            // postOnAnimation runs this same runnable again on the next animation frame, so the
            // check repeats each frame without blocking.
            view.postOnAnimation(this);
            return;
        }
        // When dismiss is false, settling only ends the reposting, and a missing listener is
        // ignored.
        if (this.dismiss) {
            DismissListener dismissListener = swipeDismissBehavior.listener;
            if (dismissListener != null) {
                dismissListener.onDismiss(view);
            }
        }
    }
}
