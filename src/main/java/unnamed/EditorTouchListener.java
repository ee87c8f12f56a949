/*
 * Touch handler for the editor. While no keyboard is shown, it consumes touches and brings the
 * keyboard back on a tap. Otherwise it lets touches through.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import de.welvelia.calctape.editor.Editor;

public final class EditorTouchListener implements View.OnTouchListener {
    public final Editor editor;
    public MotionEvent lastDown = null;

    public EditorTouchListener(Editor editor) {
        this.editor = editor;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        Editor editor = this.editor;
        // Set on every touch, whatever the keyboard state.
        editor.suppressSelection = true;
        if (editor.keyboardState == KeyboardState.NO_KEYBOARD_VISIBLE && motionEvent != null) {
            int action = motionEvent.getAction();
            if (action == 0) {
                // ACTION_DOWN: obtain makes a copy, since the passed event is reused after
                // dispatch. The copy is recycled on up or cancel.
                this.lastDown = MotionEvent.obtain(motionEvent);
                return true;
            } else if (action == 1) {
                MotionEvent downEvent = this.lastDown;
                if (downEvent != null) {
                    // A tap without vertical movement brings the keyboard back
                    if (Math.abs(motionEvent.getY() - this.lastDown.getY()) < 20.0f) {
                        editor.restoreKeyboard();
                    }
                    this.lastDown.recycle();
                    this.lastDown = null;
                }
            } else if (action == 2) {
                // ACTION_MOVE and ACTION_CANCEL are consumed, while ACTION_UP falls through.
                return true;
            } else if (action == 3) {
                if (this.lastDown != null) {
                    motionEvent.getAction();
                    this.lastDown.recycle();
                    this.lastDown = null;
                }
                return true;
            }
        }
        // ACTION_UP is never consumed here and always sets pendingErrorCheck, in both keyboard
        // states.
        if (motionEvent.getAction() == 1) {
            editor.pendingErrorCheck = true;
        }
        return false;
    }
}
