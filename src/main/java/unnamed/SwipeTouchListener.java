package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import de.welvelia.calctape.activities.main.CalcTapeActivity;

/**
 * A horizontal swipe on the content pane opens (to the end) or closes (to the start) the document
 * drawer. Touches are never consumed.
 */
public final class SwipeTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    public final CalcTapeActivity activity;
    public final GestureDetector detector;

    public SwipeTouchListener(CalcTapeActivity activity) {
        this.activity = activity;
        this.detector = new GestureDetector(activity, this);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        detector.onTouchEvent(event);
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (Math.abs(velocityX) <= Math.abs(velocityY) || activity.drawerLayout == null) return false;
        boolean open = activity.drawerLayout.isOpen();
        if (velocityX > 0 ? !open : open) activity.inAppFragment.toggleDrawer();
        return true;
    }
}
