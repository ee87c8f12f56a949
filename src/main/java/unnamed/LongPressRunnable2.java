package unnamed;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Delayed touch actions by kind. Kind 0 runs 40 ms after a hold-to-repeat key is touched: gives
 * the key press feedback once and marks the release feedback as done (RepeatTouchListener.cancelled).
 * Kind 3 is the long press on the floating button (DragTouchListener): from now on the button is
 * dragged from its current translation.
 */
public final class LongPressRunnable2 implements Runnable {
    public final Object target;
    public final View view;
    public final byte kind;

    public LongPressRunnable2(RepeatTouchListener listener, View view) {
        this.target = listener;
        this.view = view;
        this.kind = 0;
    }

    public LongPressRunnable2(Object target, byte kind) {
        this.target = target;
        this.view = null;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                RepeatTouchListener listener = (RepeatTouchListener) target;
                if (listener.keyboard.isHorizontalSwipe) return;
                listener.cancelled = true;
                listener.keyboard.clickListener.playFeedback();
                return;
            }
            case 3: {
                DragTouchListener listener = (DragTouchListener) target;
                View fab = listener.activity.fab;
                if (fab == null) return;
                listener.longPressed = true;
                listener.dragging = true;
                listener.startTranslationX = fab.getTranslationX();
                listener.startTranslationY = fab.getTranslationY();
                fab.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return;
            }
            default:
                break;
        }
    }
}
