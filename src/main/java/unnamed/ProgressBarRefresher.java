/*
 * Reacts to update events once a delayed progress bar's drawable is full. It runs or schedules the
 * bar's completion task so the bar stays shown for at least its minimum duration.
 */
package unnamed;

import android.os.SystemClock;

public final class ProgressBarRefresher implements OnEventListener {
    public final DelayedProgressBar progressBar;

    public ProgressBarRefresher(DelayedProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public final void onUpdate(UpdateEvent event) {
        DelayedProgressBar progressBar = this.progressBar;
        // 10000 is the maximum Drawable level, so this acts only at full progress.
        if (progressBar.getProgressDrawable() != null && progressBar.getProgressDrawable().getLevel() == 10000) {
            CompletionTask task = progressBar.completionTask;
            // 0 is View.VISIBLE. A bar that is not shown only has its pending task cancelled.
            if (progressBar.getVisibility() != 0) {
                progressBar.removeCallbacks(progressBar.pendingTask);
                return;
            }
            // Removing any queued copy first keeps at most one completion pending.
            progressBar.removeCallbacks(task);
            // For example, startTime 1000, now 1300 and minDuration 500 give 300 elapsed, so the
            // task is posted 200 ms later.
            long elapsedSinceStart = SystemClock.uptimeMillis() - progressBar.startTime;
            long minimumVisibleTime = progressBar.minDuration;
            if (elapsedSinceStart >= minimumVisibleTime) {
                task.run();
            } else {
                progressBar.postDelayed(task, minimumVisibleTime - elapsedSinceStart);
            }
        }
    }
}
