/*
 * Drawable that paints a small bold "SYS" badge on a rounded rectangle in the default key
 * background colour. Sizes of 8, 2 and 3 sp are recomputed from the button's display metrics on
 * each draw. The badge is drawn from the canvas origin, not from getBounds(), and alpha and colour
 * filters are ignored.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import de.welvelia.calctape.keyboard.KeyboardButton;

public final class SystemLabelDrawable extends Drawable {
	public final KeyboardButton button;
	public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SystemLabelDrawable(KeyboardButton button) {
		this.button = button;
	}

	public void draw(Canvas canvas) {
		Resources resources = button.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float labelText = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, metrics);
		float inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2, metrics);
		float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, metrics);
		Paint paint = textPaint;
		paint.setTextSize(labelText);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.LEFT);
		int buttonColor = ThemeColors.defaultKeyBackground;
		Paint fillPaint_ = fillPaint;
		fillPaint_.setColor(buttonColor);
		int labelColor = ThemeColors.labelColor;
		// A label colour of 0 falls back to a colour computed from the key background.
		if(labelColor == 0) labelColor = KeyboardHelper.contrastTextColor(buttonColor);
		paint.setColor(labelColor);
		float textWidth = paint.measureText("SYS");
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float textHeight = fontMetrics.descent - fontMetrics.ascent;
		// With inset i as padding, the box spans i to textWidth + 3i across and i to textHeight +
		// 3i down, so i = 4 px and text 30 px wide give 4 to 42.
		canvas.drawRoundRect(new RectF(inset, inset, inset + textWidth + inset * 2, inset + textHeight + inset * 2), radius, radius, fillPaint_);
		// The ascent is negative, so a baseline at 2i minus the ascent puts the text top at 2i,
		// one inset inside the box.
		canvas.drawText("SYS", inset * 2, inset * 2 - fontMetrics.ascent, paint);
	}

	public void setAlpha(int alpha) {}

	public void setColorFilter(ColorFilter colorFilter) {}

	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
