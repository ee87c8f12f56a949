package unnamed;

import de.welvelia.calctape.activities.main.CalcTapeActivity;

/**
 * Delayed actions by kind. Kind 2: the activity's periodic task, 60 s after a document opens,
 * shows the start-up prompts. Kind 12: a hold-to-repeat key was held long enough; runs the key's
 * action and repeats it every 100 ms until the keyboard's handler is cleared on release.
 */
public final class LongPressRunnable implements Runnable {
    public final Object target;
    public final byte kind;

    public LongPressRunnable(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                ((CalcTapeActivity) target).showStartupPromptsIfNeeded();
                return;
            case 12: {
                RepeatTouchListener listener = (RepeatTouchListener) target;
                if (listener.keyboard.handler == null) return;
                listener.longPressFired = true;
                listener.action.run();
                listener.keyboard.handler.postDelayed(this, 100);
                return;
            }
            default:
                break;
        }
    }
}
