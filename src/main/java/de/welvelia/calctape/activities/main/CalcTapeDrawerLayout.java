/*
 * A drawer layout that keeps touches starting over the memory pager, the editor pager or the
 * quick-list table away from its own gesture detector and from interception. Each ACTION_DOWN
 * recomputes that decision and records the scroll offset of the horizontalScroller view; later
 * MOVE events set scrolledDuringTouch once that offset changes. Drawer opening can also be locked.
 */
package de.welvelia.calctape.activities.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import de.welvelia.calctape.R;

import unnamed.GestureListener;

public class CalcTapeDrawerLayout extends DrawerLayout {

    /**
     * window is decided per gesture at ACTION_DOWN and holds until the next ACTION_DOWN.
     */
    public boolean window = false,
            drawerOpeningLocked = false;
    public final GestureDetector gestureDetector;
    public View verticalScroller;
    /**
     * scrollX of the scroller at ACTION_DOWN, or 0 when there is no scroller.
     */
    public int original = 0;
    public boolean scrolledDuringTouch = false;

    public CalcTapeDrawerLayout(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureListener(this, (byte) 1));
    }

    public CalcTapeDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureListener(this, (byte) 1));
    }

    public CalcTapeDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new GestureListener(this, (byte) 1));
    }

    /**
     * Compares screen coordinates, with the edges inclusive; a null or non-visible view never
     * matches. For example, a 50-pixel-wide view at x 100 accepts x from 100 to 150 and rejects
     * 150.5.
     */
    public static boolean isPointInView(View v, float x, float y) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        float left = location[0];
        if (x < left || x > left + v.getWidth()) {
            return false;
        }
        float top = location[1];
        return y >= top && y <= top + v.getHeight();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Raw coordinates are used because isPointInView compares them against
            // getLocationOnScreen.
            float x = ev.getRawX();
            float y = ev.getRawY();
            this.window = isPointInView(this.findViewById(R.id.pagerMemoryView), x, y) ||
                    isPointInView(this.findViewById(R.id.pagerEditorView), x, y) ||
                    isPointInView(this.findViewById(R.id.editorQuickListTable), x, y);
            View vertScroller = this.getScrollableView();
            this.original = vertScroller != null ? vertScroller.getScrollX() : 0;
            this.scrolledDuringTouch = false;
        }
        // Touches that start on one of the views above bypass the gesture detector
        if (!this.window) {
            this.gestureDetector.onTouchEvent(ev);
        }
        // The scroll check runs after super dispatch, so the scroller has already handled this
        // move.
        boolean result = super.dispatchTouchEvent(ev);
        if (!this.scrolledDuringTouch && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            View verticalScroller = this.getScrollableView();
            if (verticalScroller != null &&
                    verticalScroller.getScrollX() != this.original) {
                this.scrolledDuringTouch = true;
            }
        }
        return result;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false keeps the drawer from taking over gestures that began on those views.
        if (this.window) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final void openDrawer(View drawerView, boolean animate) {
        // While locked, calls reaching this method are dropped; closing is not affected.
        if (this.drawerOpeningLocked) {
            return;
        }
        super.openDrawer(drawerView, animate);
    }

    public void setDrawerOpeningLocked(boolean lock) {
        this.drawerOpeningLocked = lock;
    }

    /**
     * The cached view is looked up again when it is empty or detached, for example after the
     * scroller is recreated; it may still return null.
     */
    public final View getScrollableView() {
        View view = this.verticalScroller;
        if (view == null || !view.isAttachedToWindow()) {
            this.verticalScroller = this.findViewById(R.id.horizontalScroller);
        }
        return this.verticalScroller;
    }
}
