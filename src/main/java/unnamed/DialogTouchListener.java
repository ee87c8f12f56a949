/*
 * Forwards touches that land outside a dialog's content area to the dialog as outside touches. The
 * content bounds come from the window frame insets captured at construction plus the content
 * view's position, and touches inside them return false so normal dispatch goes on.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class DialogTouchListener implements View.OnTouchListener {
	public final Dialog dialog;
	public final int frameInsetLeft;
	public final int frameInsetTop;
	public final int touchSlop;

	public DialogTouchListener(Dialog dialog, Rect windowInset) {
		this.dialog = dialog;
		this.frameInsetLeft = windowInset.left;
		this.frameInsetTop = windowInset.top;
		this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
	}

	public boolean onTouch(View v, MotionEvent event) {
		View contentView = v.findViewById(android.R.id.content);
		int contentLeft = contentView.getLeft();
		int contentTop = contentView.getTop();
		// For example, inset left 24, content left 0 and width 300 give x from 24 to 324.
		RectF notBounds = new RectF(frameInsetLeft + contentLeft, frameInsetTop + contentTop, frameInsetLeft + contentLeft + contentView.getWidth(), frameInsetTop + contentTop + contentView.getHeight());
		if(!notBounds.contains(event.getX(), event.getY())) {
			MotionEvent translatedEvent = MotionEvent.obtain(event);
			if(event.getAction() == MotionEvent.ACTION_UP) translatedEvent.setAction(MotionEvent.ACTION_OUTSIDE);

			// Before API 28 the copy becomes a down event at -(slop+1) on both axes, so slop 16
			// gives (-17, -17), beyond the window edge by more than the slop.
			if(Build.VERSION.SDK_INT < 28) {
				translatedEvent.setAction(MotionEvent.ACTION_DOWN);
				float outsideX = -touchSlop - 1;
				float outsideY = -touchSlop - 1;
				translatedEvent.setLocation(outsideX, outsideY);
			}

			v.performClick();
			return dialog.onTouchEvent(translatedEvent);
		}

		return false;
	}
}
