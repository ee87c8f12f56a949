package unnamed;

import android.view.MotionEvent;
import android.view.View;

import de.welvelia.calctape.activities.main.CalcTapeActivity;

/**
 * Touch handling by kind: 0 lets the drawer's file list handle its own touches, 1 swallows every
 * touch on the edit-mode overlays and lets the keyboard layout list handle its own.
 */
public final class ViewTouchListener implements View.OnTouchListener {
    public final Object target;
    public final byte kind;

    public ViewTouchListener(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return kind == 1 && target instanceof CalcTapeActivity;
    }
}
