package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Kind 0: on the first pre-draw pass of an off-screen keyboard, continues the snapshot chain
 * (unless the 500 ms fallback already did).
 */
public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final boolean[] done;
    public final View view;
    public final Runnable next;
    public final byte kind;

    public PreDrawListener(boolean[] done, View view, Runnable next, byte kind) {
        this.done = done;
        this.view = view;
        this.next = next;
        this.kind = kind;
    }

    @Override
    public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        if (!done[0]) {
            next.run();
        }
        return true;
    }
}
