package unnamed;

import android.graphics.RectF;

/**
 * A rounded rectangle read from an SVG, with its fill and stroke, and whether it is drawn inside
 * the clip group.
 */
public final class SvgShape {
    public final RectF rect = new RectF();
    public float radius;
    public boolean hasFill;
    public int fillColor;
    public boolean hasStroke;
    public int strokeColor;
    public float strokeWidth;
    public boolean clipped;
}
