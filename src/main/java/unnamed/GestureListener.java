package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import de.welvelia.calctape.activities.main.CalcTapeDrawerLayout;

/**
 * Gestures of the drawer layout (kind 1): a fling towards the end opens an unlocked drawer, unless
 * the content scrolled sideways during the touch.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final CalcTapeDrawerLayout layout;
    public final byte kind;

    public GestureListener(CalcTapeDrawerLayout layout, byte kind) {
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (velocityX <= 0 || Math.abs(velocityX) <= Math.abs(velocityY) || layout.scrolledDuringTouch
                || layout.getDrawerLockMode(GravityCompat.START) != DrawerLayout.LOCK_MODE_UNLOCKED) {
            return false;
        }
        layout.openDrawer(GravityCompat.START);
        return true;
    }
}
