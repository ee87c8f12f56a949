package unnamed;

import android.view.ViewTreeObserver;

import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.editor.Editor;

/**
 * Global layout callbacks. Kind 0: the activity restores the templates button position. Kind 1:
 * the editor places its markers after each layout. Kind 4: one layout after the editor text was
 * replaced, the caret is brought into view and the markers placed; then the listener removes
 * itself.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object target;
    public final byte kind;

    public LayoutListener(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        if (kind == 0) {
            ((CalcTapeActivity) target).restoreFabPosition();
            return;
        }
        Editor editor = (Editor) target;
        if (kind == 4) {
            editor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (editor.layoutListener == this) {
                editor.layoutListener = null;
            }
            editor.bringPointIntoView(Math.max(0, editor.getSelectionEnd()));
        }
        editor.updateMarkers();
    }
}
