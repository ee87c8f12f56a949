package unnamed;

import android.view.View;

/**
 * Runs 40 ms after a hold-to-repeat key is touched: gives the key press feedback once and marks
 * the release feedback as done (RepeatTouchListener.cancelled).
 */
public final class LongPressRunnable2 implements Runnable {
    public final Object target;
    public final View view;

    public LongPressRunnable2(RepeatTouchListener listener, View view) {
        this.target = listener;
        this.view = view;
    }

    @Override
    public void run() {
        RepeatTouchListener listener = (RepeatTouchListener) target;
        if (listener.keyboard.isHorizontalSwipe) return;
        listener.cancelled = true;
        listener.keyboard.clickListener.playFeedback();
    }
}
