/*
 * Turns a touch on a keyboard key view into a click on release, plus auto-repeat while the key is
 * held. On ACTION_DOWN a RepeatButtonHandler is posted with a 500 ms delay. When it runs, it
 * clicks the key's button and reposts itself every 100 ms until ACTION_UP or ACTION_CANCEL removes
 * it.
 */
package de.welvelia.calctape.keyboard;

import android.view.MotionEvent;
import android.view.View;

public class KeyOnTouchListener implements View.OnTouchListener {
	
	/**
	 * Created lazily on the first touch of a key and then reused for all later touches handled by
	 * this listener.
	 */
	private RepeatButtonHandler delButtonHandlder;
	
	@Override
	public boolean onTouch(final View aView, MotionEvent anEvent) {
		
		// Events for views that are not keyboard keys are not consumed, so they get normal
		// handling.
		if (aView instanceof ISFRKeyboardKey) {
			ISFRKeyboardKey theKey = (ISFRKeyboardKey) aView;				
					
			if (delButtonHandlder == null) {
				delButtonHandlder = new RepeatButtonHandler(theKey);
			}
			
			switch (anEvent.getAction()) {

			case MotionEvent.ACTION_DOWN: {
				aView.setPressed(true);
				// Removes any pending run before posting, so that a second ACTION_DOWN does not
				// start two repeat chains.
				aView.removeCallbacks(delButtonHandlder);
				aView.postDelayed(delButtonHandlder, 500);
				break;
			}			case MotionEvent.ACTION_UP:
				aView.removeCallbacks(delButtonHandlder);
				aView.setPressed(false);
				// The click fires on release, so a short tap gives exactly one click and a long
				// hold gives the repeats plus this final click.
				aView.performClick();
				break;
			case MotionEvent.ACTION_CANCEL:
				aView.removeCallbacks(delButtonHandlder);
				aView.setPressed(false);
				break;
			}
			return true;
		}
		
		return false;
	} 
	
	/**
	 * This class implements a handler that performs a repeated onClick on a
	 * button.
	 * 
	 */
	private class RepeatButtonHandler implements Runnable {
		private static final long repeatIntervalInMilliseconds = 100;
		private final ISFRKeyboardKey repeatKey;

		public RepeatButtonHandler(ISFRKeyboardKey key) {
			repeatKey = key;
		}

		@Override
		public void run() {
			repeatKey.getButton().performClick();
			repeatKey.getButton().postDelayed(this, repeatIntervalInMilliseconds);
		}
	} 

}
