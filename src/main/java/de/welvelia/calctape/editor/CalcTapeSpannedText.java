/*
 * Turns a calc pad's text and flat format array into a styled SpannableStringBuilder for the
 * editor. The array is read as consecutive (style, start, end) triples, and each triple becomes a
 * bold span or a colour span. Unknown style codes are skipped, and a span that cannot be set is
 * logged without stopping the remaining triples.
 */
package de.welvelia.calctape.editor;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import de.welvelia.calctape.jni.SFRCalcPad;
import de.welvelia.calctape.util.CalcTapeUtil;

/**
 * This class generates a Spannable Text from a SFRCalcPad to be displayed within the
 * Editor.
 *
 */
public class CalcTapeSpannedText
{
	/**
	 * Colours are ARGB with full alpha, and the FONT_STYLE codes below pick among them.
	 */
	public static final int COLOR_BLACK = 0xFF000000;
	public static final int COLOR_RED   = 0xFFE00000;
	public static final int COLOR_GREEN = 0xFF007000;
	public static final int COLOR_BLUE  = 0xFF000070;

	/**
	 * These codes are the values that appear in the first slot of each format triple.
	 */
	private static final int FONT_STYLE_GREEN = 0;
	private static final int FONT_STYLE_RED   = 1;
	private static final int FONT_STYLE_BOLD  = 2;
	private static final int FONT_STYLE_BLUE  = 3;
	
	/**
	 * Generates the ColoredSpannable from the CalcPads format information and the
	 * actual text. The format information is a list of (style, start, end) triples.
	 * @param calcPad
	 * @return
	 */
	public static SpannableStringBuilder generate(SFRCalcPad calcPad)
	{
		SpannableStringBuilder res =
			new SpannableStringBuilder(calcPad.getText());
		
		int[] formatList = calcPad.getFormatInfo();
		
		// A null array, an empty one, or one whose length is not a multiple of three leaves the
		// text unstyled; a length of 7 applies no spans at all, not even the first two triples.
		if ((formatList != null) && (formatList.length > 0) && (formatList.length % 3 == 0))
		{
			for (int i = 0; i < formatList.length; i+=3)
			{
				int i_type = formatList[i];
				int i_start = formatList[i + 1];
				int i_stop = formatList[i + 2];
				
				switch (i_type)
				{
					case FONT_STYLE_BOLD:
				// setSpan throws when a range falls outside the text or ends before it starts, so
				// each triple gets its own catch and the later spans still apply.
				try
				{
					res.setSpan(new StyleSpan(Typeface.BOLD), i_start, i_stop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch(Exception e)
				{
					CalcTapeUtil.logError("Cannot format text", e);
				}
				break;
			case FONT_STYLE_GREEN:
				try
				{
					res.setSpan(new ForegroundColorSpan(COLOR_GREEN), i_start, i_stop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch(Exception e)
				{
					CalcTapeUtil.logError("Cannot format text", e);
				}
				break;
			case FONT_STYLE_RED:
				try
				{
					res.setSpan(new ForegroundColorSpan(COLOR_RED), i_start, i_stop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch(Exception e)
				{
					CalcTapeUtil.logError("Cannot format text", e);
				}
				break;
			case FONT_STYLE_BLUE:
				try
				{
					res.setSpan(new ForegroundColorSpan(COLOR_BLUE), i_start, i_stop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch(Exception e)
				{
					CalcTapeUtil.logError("Cannot format text", e);
				}
				break;
			default:
				break;
			}
		}
		}
		return res;
	}
}
