package de.welvelia.calctape;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * This is the vertical scroll container for the Editor view.
 * This class functions as a plain {@link android.widget.ScrollView}.
 *
 */
public class VerticalScrollContainer extends ScrollView
{
	/**
	 * Only the layout-inflation constructor exists, so this view needs an AttributeSet.
	 */
	public VerticalScrollContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
