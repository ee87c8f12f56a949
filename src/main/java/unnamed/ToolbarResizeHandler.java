package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import de.welvelia.calctape.activities.main.CalcTapeActivity;

/**
 * State of a toolbar resize drag: the keyboard frame being resized and the heights at the start.
 */
public final class ToolbarResizeHandler implements ToolbarResizeListener {
    public final CalcTapeActivity activity;
    public final View resizedView;
    public float startRawY;
    public int startHeight;
    public int siblingStartHeight;

    public ToolbarResizeHandler(CalcTapeActivity activity, FrameLayout resizedView) {
        this.activity = activity;
        this.resizedView = resizedView;
    }
}
