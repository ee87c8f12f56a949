/*
 * Replaces a run of text with an arrow drawn at full size, followed by the span's own text at 85%
 * size, in a sans-serif face. getSize and draw both use the same arrow-plus-space width, so the
 * text lands inside the space reserved for it. The text color is chosen in order: a negative
 * operand uses the negative theme color, text holding a digit uses the comma color, and anything
 * else takes the host text's own color. The two theme colors go through getContrastColor, which
 * blends them with the background and caches the result in static arrays shared by every instance.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;

import de.welvelia.calctape.jni.CalcTapeThemes;

public final class ContrastSuffixSpan extends ReplacementSpan
{
    /**
     * Slot layout of each cache array: the background and foreground used last, then the color
     * computed from them.
     */
    private static final int IDX_LAST_BG = 0;
    private static final int IDX_LAST_FG = 1;
    private static final int IDX_CONTRAST = 2;

    /**
     * Static and shared by every span. themeColorCache serves digit text and alternateColorCache
     * serves negative text, so each keeps its own last pair and the two don't evict each other.
     */
    public static final int[] themeColorCache      = new int[3];
    public static final int[] alternateColorCache   = new int[3];

    public final TextPaint textPaint = new TextPaint();
    public final String text;

    public ContrastSuffixSpan( String text )
    {
        super();
        this.text = text;
    }

    /**
     * Return a contrast-safe color for the given foreground.
     *
     * Blends the foreground toward the theme background and keeps a contrast
     * ratio of at least 4.5 against it; the result is cached per color pair.
     */
    public static int getContrastColor( int[] cache, final int themeForeground )
    {
        int bg = ThemeColors.backgroundColor;
        // The cached color is recomputed when the background or foreground has changed. A stored
        // result of 0 also counts as no entry.
        if ( cache[IDX_CONTRAST] == 0 || cache[IDX_LAST_BG] != bg
                || cache[IDX_LAST_FG] != themeForeground )
        {
            try
            {
                int adjusted = CalcTapeThemes.blend( themeForeground, bg, 0.35 );
                cache[IDX_CONTRAST] = CalcTapeThemes.ensureContrast( adjusted, bg, 4.5 );
            }
            catch ( UnsatisfiedLinkError e )
            {
                cache[IDX_CONTRAST] = themeForeground;
            }
            cache[IDX_LAST_BG] = bg;
            cache[IDX_LAST_FG] = themeForeground;
        }
        return cache[IDX_CONTRAST];
    }


    /**
     * textPaint is one shared scratch paint. Each call copies the host paint and then overrides
     * the face and size, so every measure or draw step has to call this first with its own scale.
     */
    public final void setupPaint( Paint paint, float scale )
    {
        textPaint.set( paint );
        textPaint.setTypeface( Typeface.SANS_SERIF );
        textPaint.setTextSize( paint.getTextSize() * scale );
    }

    @Override
    public final void draw( Canvas canvas, CharSequence text,
                      int start, int end, float x,
                      int top, int y, int bottom, Paint paint )
    {
        setupPaint( paint, 1.0f );

        // The text starts after the arrow plus a space, measured at full size. This matches
        // arrowWidth in getSize, so the text fits the width reserved there.
        float midX = x + textPaint.measureText( "\u2192 " );

        // Skip leading operators (* / ^) to find the actual operand after the arrow.
        int firstOperand = 0;
        while ( firstOperand < this.text.length() && "*/^".indexOf( this.text.charAt( firstOperand ) ) >= 0 )
        {
          firstOperand++;
        }

        int textColor;
        // Example: for "*-5" the leading '*' is skipped, firstOperand is 1 and points at '-', so
        // the negative color is used.
        if ( firstOperand < this.text.length() && this.text.charAt( firstOperand ) == '-' )
        {
            textColor = getContrastColor( alternateColorCache, ThemeColors.negativeColor );
        }
        else
        {
            // This is set when any character is a digit, not only the first. "/x2", for example,
            // still takes the comma color path.
            boolean startsWithDigit = false;
            for ( int ci = 0; ci < this.text.length(); ci++ )
            {
                char c = this.text.charAt( ci );
                if ( c >= '0' && c <= '9' )
                {
                    startsWithDigit = true;
                    break;
                }
            }
            if ( startsWithDigit )
            {
                int colorCommas = ThemeColors.commaColor;
                // A comma color of 0 means it is unset, so the plain theme text color is used in
                // its place.
                if ( colorCommas == 0 )
                {
                    colorCommas = ThemeColors.textColor;
                }
                textColor = getContrastColor( themeColorCache, colorCommas );
            }
            else if ( text instanceof Spanned )
            {
                // Looks only at colors covering the span's first character. The last span returned
                // wins, and the host paint's color is the fallback.
                ForegroundColorSpan[] spans = ( (Spanned) text ).getSpans(
                        start, start + 1, ForegroundColorSpan.class );
                if ( spans.length > 0 )
                {
                    textColor = spans[spans.length - 1].getForegroundColor();
                }
                else
                {
                    textColor = paint.getColor();
                }
            }
            else
            {
                textColor = paint.getColor();
            }
        }

        setupPaint( paint, 1.0f );
        textPaint.setColor( textColor );
        // The arrow is drawn at x in full size. The text then follows at midX, at 0.85 scale and
        // in the same color.
        canvas.drawText( "→", x, y, textPaint );

        setupPaint( paint, 0.85f );
        textPaint.setColor( textColor );
        canvas.drawText( this.text, midX, y, textPaint );
    }

    @Override
    public final int getSize( Paint paint, CharSequence text,
                        int start, int end,
                        Paint.FontMetricsInt fm )
    {
        // Copies the host paint's full-size metrics, so the smaller suffix text does not shrink
        // the line height.
        if ( fm != null )
        {
            Paint.FontMetricsInt master = paint.getFontMetricsInt();
            fm.ascent = master.ascent;
            fm.descent = master.descent;
            fm.top = master.top;
            fm.bottom = master.bottom;
        }
        setupPaint( paint, 1.0f );
        float arrowWidth = textPaint.measureText( "→ " );
        setupPaint( paint, 0.85f );
        float textWidth = textPaint.measureText( this.text );
        // Example: an arrow plus space of 20.4 px and text of 30.1 px give ceil(50.5) = 51.
        return (int) Math.ceil( arrowWidth + textWidth );
    }
}
