package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press effect of the rounded keys: the key is dimmed while touched. The touch is not consumed, so
 * the key still gets its click.
 */
public final class KeyTouchListener implements View.OnTouchListener {
    public final byte kind;

    public KeyTouchListener(byte kind) {
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.7f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1.0f);
                break;
            default:
                break;
        }
        return false;
    }
}
