/*
 * Handles touches on a keyboard key: the key's action runs on release unless a long press fired or
 * the touch turned into a horizontal swipe. The Keyboard's handler field is shared, so a press
 * starts its timers only when no timer from another key is pending, and every release, cancel or
 * swipe clears it. The action codes are MotionEvent's: 0 is down, 1 up, 2 move and 3 cancel.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import de.welvelia.calctape.keyboard.Keyboard;

public final class RepeatTouchListener implements View.OnTouchListener {
	public final Runnable action;
	public final Keyboard keyboard;
	public Handler longPressHandler;
	public boolean longPressFired;
	public boolean cancelled;
	public RepeatTouchListener(final Keyboard keyboard, final Runnable action) {
		this.keyboard = keyboard;
		this.action = action;
		this.longPressFired = false;
		this.cancelled = false;
	}
	@Override
	public final boolean onTouch(final View v, final MotionEvent evt) {
		Keyboard viewHolder = this.keyboard;
		if(viewHolder.editor != null && viewHolder.editor.getActivity() != null && viewHolder.editor.getActivity().panelsSwapped) {
			// Touches are not handled while the activity's panels are swapped.
			return false;
		}
		if(evt == null) {
			return false;
		}
		switch(evt.getAction()) {
			case 0:
				if(viewHolder.handler == null) {
					this.longPressFired = false;
					this.cancelled = false;
					this.longPressHandler = new Handler(Looper.getMainLooper());
					// A press starts two timers: a 40 ms one on this listener's own handler and a
					// 750 ms one on the keyboard's shared handler.
					this.longPressHandler.postDelayed(new LongPressRunnable2(this, v), 40);
					viewHolder.handler = new Handler(Looper.getMainLooper());
					Handler currentHandler = viewHolder.handler;
					currentHandler.postDelayed(new LongPressRunnable(this, (byte) 12), 750);
				}
				break;
			case 1:
				if(viewHolder.handler != null) {
					viewHolder.handler.removeCallbacksAndMessages(null);
					viewHolder.handler = null;
				}
				if(this.longPressHandler != null) {
					this.longPressHandler.removeCallbacksAndMessages(null);
					this.longPressHandler = null;
				}
				// A fired long press or a swipe consumes the release without running the action.
				if(this.longPressFired ||  viewHolder.isHorizontalSwipe)
					break;
				// Feedback is skipped when the touch was cancelled, but the action still runs.
				if(!this.cancelled) {
					viewHolder.clickListener.playFeedback();
				}
				this.action.run();
				return true;
			case 2:
				// A horizontal swipe stops both timers and returns false, so the view does not
				// consume the move.
				if(viewHolder.isHorizontalSwipe) {
					if(viewHolder.handler != null) {
						viewHolder.handler.removeCallbacksAndMessages(null);
						viewHolder.handler = null;
					}
					if(this.longPressHandler != null) {
						this.longPressHandler.removeCallbacksAndMessages(null);
						this.longPressHandler = null;
						return false;
					}
					return false;
				}
				return true;
			case 3:
				if(viewHolder.handler != null) {
					viewHolder.handler.removeCallbacksAndMessages(null);
					viewHolder.handler = null;
				}
				if(this.longPressHandler != null) {
					this.longPressHandler.removeCallbacksAndMessages(null);
					this.longPressHandler = null;
					return true;
				}
				break;
		}
		return true;
	}
}
