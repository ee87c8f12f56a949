/*
 * A TextView for checkbox summaries that shows its text as plain characters.
 */
package de.welvelia.calctape.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CheckboxSummary extends TextView
{

	public CheckboxSummary(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
	}

	public CheckboxSummary(Context context)
	{
		super(context);
		
	}

	@Override
	public void setText(CharSequence text, BufferType type)
	{
		// toString keeps only the characters, so styling spans such as bold or links are dropped.
		text = text.toString();
		
		super.setText(text, type);
	}

}
