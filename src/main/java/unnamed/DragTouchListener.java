/*
 * Lets a floating button be tapped to toggle the activity's hint popup, or dragged inside its
 * parent after a long press, and stores where it was dropped. A down event records the raw touch
 * point and posts a runnable on a main-looper handler after the system long-press timeout. Moving
 * past touch slop first, lifting or cancelling removes that runnable. The longPressed and dragging
 * flags steer the other events: a drag moves the view by translation clamped to the parent, and
 * lifting saves the position as fractions of the parent size or, with neither flag set, toggles
 * the popup.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;

public final class DragTouchListener implements View.OnTouchListener {
  public final CalcTapeActivity activity;
  public boolean dragging;
  public boolean longPressed;
  public float downX;
  public float downY;
  public float startTranslationX;
  public float startTranslationY;
  public final Handler handler;
  public final LongPressRunnable2 longPressRunnable;

  public DragTouchListener(CalcTapeActivity activity) {
    this.activity = activity;
    this.dragging = false;
    this.longPressed = false;
    this.handler = new Handler(Looper.getMainLooper());
    this.longPressRunnable = new LongPressRunnable2(this, (byte) 3);
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Record the initial touch position and start the long-press timer
        downX = event.getRawX();
        downY = event.getRawY();
        dragging = false;
        longPressed = false;

        // If the finger lifts or moves past touch slop before this delay, the runnable is removed
        // and never runs.
        handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());

        return true;
      case MotionEvent.ACTION_MOVE:
        if (longPressed) {
          // If the button is already dragging (after long press), handle movement
          if (dragging) {

            // Raw screen coordinates keep the delta independent of the view's own translation,
            // which changes while dragging.
            float deltaX = event.getRawX() - downX;
            float deltaY = event.getRawY() - downY;

            float newX = startTranslationX + deltaX;
            float newY = startTranslationY + deltaY;

            // The parent must be a FrameLayout, or this cast throws.
            View parent = (FrameLayout) view.getParent();
            if (parent != null) {
              int parentWidth = parent.getWidth();
              // Keeps the view inside the parent horizontally, e.g. left 100, right 200 and parent
              // width 500 limit translation to -100..300.
              newX = Math.max(-view.getLeft(), Math.min(parentWidth - view.getRight(), newX));
            }

            parent = (FrameLayout) view.getParent();
            if (parent != null) {
              int parentHeight = parent.getHeight();
              // Clamp newY within the bounds of the parent
              newY = Math.max(-view.getTop(), Math.min(parentHeight - view.getBottom(), newY));
            }

            // Update the button's position
            view.setTranslationX(newX);
            view.setTranslationY(newY);
            return true;
          }
        } else {
          // Check for significant movement before the long press fires
          float deltaX = event.getRawX() - downX;
          float deltaY = event.getRawY() - downY;
          int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
          if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
            // Movement beyond the touch slop cancels the pending long press
            handler.removeCallbacks(longPressRunnable);
          } else {
            // The touch has not moved far enough to be considered a drag yet
            return true;
          }
        }
        return true;
      case MotionEvent.ACTION_UP:
        // Removing the pending runnable stops a short tap from turning into a long press after
        // release.
        handler.removeCallbacks(longPressRunnable);
        if (dragging) {
          // Save the final position if it was dragged
          if (activity.fab != null) {
            View parent = (FrameLayout) activity.fab.getParent();
            // A zero-size parent is skipped, since the position is stored as a fraction of its
            // width and height.
            if (parent != null && parent.getWidth() != 0 && parent.getHeight() != 0) {
              int fabLayoutDirection = activity.fab.getLayoutDirection();
              // In RTL mode, just consistently save the left location in translation as well.
              boolean saveStartInParent = fabLayoutDirection == View.LAYOUT_DIRECTION_RTL;
              // In LTR this is the gap from the fab's right edge to the parent's right edge, e.g.
              // width 1000, right 900 and translation -100 give 200, so x is 0.2.
              float startInParent = saveStartInParent ? activity.fab.getLeft() + activity.fab.getTranslationX() : parent.getWidth() - (activity.fab.getRight() + activity.fab.getTranslationX());

              float bottomFromParent;
              float xFromParent = startInParent / parent.getWidth();
              // This is the gap below the fab's bottom edge, e.g. height 2000, bottom 1900 and
              // translation 0 give 100, so y is 0.05.
              bottomFromParent = parent.getHeight() - (activity.fab.getBottom() + activity.fab.getTranslationY());
              float yFromParent = bottomFromParent / parent.getHeight();
              SharedPreferences.Editor editor = activity.preferences.edit();
              editor.putFloat(activity.getString(R.string.key_fab_pos_x), xFromParent);
              editor.putFloat(activity.getString(R.string.key_fab_pos_y), yFromParent);
              editor.apply();
            }
          }
          dragging = false;
        } else if (!longPressed) {
          // A release with no drag and no long press counts as a tap.
          if(activity.hintPopup != null) {
            if(activity.hintPopup.expanded) {
              activity.hintPopup.collapse();
            } else {
              activity.hintPopup.expand();
            }
          }
        }
        return true;
      case MotionEvent.ACTION_CANCEL:
        handler.removeCallbacks(longPressRunnable);
        // Cancel resets dragging without saving, so an interrupted drag is not stored.
        dragging = false;
        return true;
    }
    return false;
  }
}
