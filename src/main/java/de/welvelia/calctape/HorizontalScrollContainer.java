package de.welvelia.calctape;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import de.welvelia.calctape.editor.Editor;

/**
 * This is the horizontal scroll container for the Editor view.
 * This class basically functions as a {@link HorizontalScrollView}, but it also
 * opens the file manager on a swipe to the right when scrolled to the left edge.
 *
 */
public class HorizontalScrollContainer extends HorizontalScrollView
{
	protected MotionEvent downStart = null;
	
	public HorizontalScrollContainer(Context context)
	{
		super(context);
	}
	
	public HorizontalScrollContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public HorizontalScrollContainer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Intercepts the touch events, that are not related to scrolling.
	 * Only EXTREME swipe gestures affect the tape.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Stays true when a MOVE at the left edge passes the threshold, in either direction. The
		// child then gets no further events of that gesture.
		boolean intercepted = true;
		switch(ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Keeps a copy of the down event because MOVE events measure the swipe distance
				// from it. The copy is taken on every DOWN.
				downStart = MotionEvent.obtain(ev);
				return super.onInterceptTouchEvent(ev);
			case MotionEvent.ACTION_MOVE:
				// Swipe detection only happens at the left edge. Anywhere else the view scrolls
				// normally.
				if (this.getScrollX() == 0)
				{
					float dx = ev.getX() - downStart.getX();
					// A threshold of twice the touch slop lets small drags still scroll. A
					// positive dx means a rightward swipe, which opens the file manager.
					if (Math.abs(dx) > ViewConfiguration.getTouchSlop() * 2)
					{
						if (dx > 0)
						{
							Editor ed = (Editor)this.getRootView().findViewById(R.id.CalcTapeEditor);
							ed.getActivity().showFileManager();
						}
					}
					else
						intercepted = super.onInterceptTouchEvent(ev);
				}
				else
					intercepted = super.onInterceptTouchEvent(ev);
				break;
			default:
				intercepted = super.onInterceptTouchEvent(ev);
				break;
		}
		
		return intercepted;
	}

}
