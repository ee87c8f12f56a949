/*
 * A TextView that turns any text it is given into a plain String before display, so styled spans
 * in the CharSequence are dropped.
 */
package de.welvelia.calctape.activities.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CheckboxSummary extends TextView
{
	public CheckboxSummary(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}



	@Override
	public void setText(CharSequence text, BufferType type)
	{
		super.setText(text.toString(), type);
	}
}
