/*
 * Draws only the rect elements of an SVG string into an ARGB_8888 bitmap, finding tags and
 * attributes with regexes. renderToBitmap first reads the viewBox size, then walks the tags while
 * tracking clipPath, filter and clip-path group state. It collects filled or stroked rects and
 * draws them scaled to the requested pixels. The last rect in a clipPath becomes a rounded mask
 * for rects from clip-path groups.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SvgBitmapRenderer {
    /**
     * Group 1 is "/" on closing tags, group 2 the name, group 3 the raw attribute text, which
     * includes a self-closing "/".
     */
    public static final Pattern TAG_PATTERN = Pattern.compile("<(/?)([A-Za-z][A-Za-z0-9]*)([^>]*)>");
    /**
     * Only double-quoted values match.
     */
    public static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("([A-Za-z][A-Za-z0-9-]*)\\s*=\\s*\"([^\"]*)\"");

    /**
     * Names are compared in full, so asking for fill never returns fill-opacity; the first match
     * wins, else null.
     */
    public static String getAttribute(String tagSource, String name) {
        Matcher matcher = ATTRIBUTE_PATTERN.matcher(tagSource);
        while (matcher.find()) {
            if (name.equals(matcher.group(1))) {
                return matcher.group(2);
            }
        }
        return null;
    }

    /**
     * Accepts only #RRGGBB and clamps opacity to 0-255, e.g. #FF0000 at 0.5 rounds 127.5 to alpha
     * 128, giving 0x80FF0000; anything else returns 0, which callers read as no color, so fully
     * transparent colors drop out too.
     */
    public static int parseColor(String hex, float opacity) {
        if (hex == null || hex.length() != 7 || hex.charAt(0) != '#') {
            return 0;
        }
        try {
            int rgb = Integer.parseInt(hex.substring(1), 16);
            int alpha = Math.max(0, Math.min(255, Math.round(opacity * 255f)));
            return (alpha << 24) | rgb;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Missing or unparsable values, e.g. width="10px", return the fallback.
     */
    public static float getFloatAttribute(float fallback, String tagSource, String name) {
        String value = getAttribute(tagSource, name);
        if (value == null) {
            return fallback;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static Bitmap renderToBitmap(int width, int height, String svg) {
        // Empty input or a non-positive target size yields null instead of a bitmap.
        if (svg.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }

        SvgSize size = parseViewBox(svg);
        if (size.width <= 0 || size.height <= 0) {
            return null;
        }

        ArrayList<SvgShape> opaqueShapes = new ArrayList<SvgShape>();
        RectF maskRect = new RectF();
        float maskRadiusX = 0f;
        boolean inClipPath = false;
        boolean inCutGroup = false;
        boolean inFilter = false;

        Matcher tagMatcher = TAG_PATTERN.matcher(svg);
        while (tagMatcher.find()) {
            boolean isOpeningTag = tagMatcher.group(1).isEmpty();
            String tagName = tagMatcher.group(2);
            String tagSource = tagMatcher.group(3);

            // The flags are plain booleans, so any closing tag of that name clears them, whatever
            // the nesting.
            if ("clipPath".equals(tagName)) {
                inClipPath = isOpeningTag;
            } else if ("filter".equals(tagName)) {
                inFilter = isOpeningTag;
            } else if ("g".equals(tagName)) {
                // Any clip-path attribute marks the group as cut; the referenced id is not
                // checked, so all such groups share the one mask.
                inCutGroup = isOpeningTag && getAttribute(tagSource, "clip-path") != null;
            } else if ("rect".equals(tagName) && isOpeningTag && !inFilter) {
                SvgShape shape = null;
                float width2 = getFloatAttribute(0f, tagSource, "width");
                float height2 = getFloatAttribute(0f, tagSource, "height");
                // Zero or negative sizes produce no shape.
                if (width2 > 0f && height2 > 0f) {
                    shape = new SvgShape();
                    float x = getFloatAttribute(0f, tagSource, "x");
                    float y = getFloatAttribute(0f, tagSource, "y");
                    shape.rect.set(x, y, x + width2, y + height2);
                    shape.radius = getFloatAttribute(0f, tagSource, "rx");

                    float fillOpacity = getFloatAttribute(1f, tagSource, "fill-opacity");
                    int fill = parseColor(getAttribute(tagSource, "fill"), fillOpacity);
                    if (fill != 0) {
                        shape.hasFill = true;
                        shape.fillColor = fill;
                    }

                    float strokeOpacity = getFloatAttribute(1f, tagSource, "stroke-opacity");
                    int stroke = parseColor(getAttribute(tagSource, "stroke"), strokeOpacity);
                    if (stroke != 0) {
                        shape.hasStroke = true;
                        shape.strokeColor = stroke;
                        shape.strokeWidth = getFloatAttribute(1f, tagSource, "stroke-width");
                    }
                }

                if (shape == null) {
                    continue;
                }
                // Each clipPath rect overwrites the mask, so the last one wins; rx serves as both
                // corner radii.
                if (inClipPath) {
                    maskRect.set(shape.rect);
                    maskRadiusX = shape.radius;
                } else if (shape.hasFill || shape.hasStroke) {
                    shape.clipped = inCutGroup;
                    opaqueShapes.add(shape);
                }
            }
        }

        if (opaqueShapes.isEmpty()) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Scales viewBox units to pixels, e.g. a 16 by 16 viewBox into 48 by 48 pixels scales by
        // 3; viewBox offsets are not applied.
        canvas.scale(width / size.width, height / size.height);

        // An empty maskRect means no clipPath rect was seen, so clipped shapes then draw without a
        // mask.
        boolean hasClipPath = !maskRect.isEmpty();
        int pendingLayer = -1;
        for (SvgShape shape : opaqueShapes) {
            // A run of clipped shapes opens one offscreen layer clipped to the rounded mask, which
            // stays open until an unclipped shape or the end of the list.
            if (shape.clipped && hasClipPath && pendingLayer < 0) {
                pendingLayer = canvas.saveLayer(0f, 0f, size.width, size.height, null);
                Path maskPath = new Path();
                maskPath.addRoundRect(maskRect, maskRadiusX, maskRadiusX, Path.Direction.CW);
                canvas.clipPath(maskPath);
            } else if (!shape.clipped && pendingLayer >= 0) {
                Paint dstInPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                dstInPaint.setColor(0xFF000000);
                dstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawRoundRect(maskRect, maskRadiusX, maskRadiusX, dstInPaint);
                canvas.restoreToCount(pendingLayer);
                pendingLayer = -1;
            }

            // Fill is drawn before stroke so the stroke lies on top.
            if (shape.hasFill) {
                paint.setXfermode(null);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(shape.fillColor);
                canvas.drawRoundRect(shape.rect, shape.radius, shape.radius, paint);
            }
            if (shape.hasStroke) {
                paint.setXfermode(null);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(shape.strokeWidth);
                paint.setColor(shape.strokeColor);
                canvas.drawRoundRect(shape.rect, shape.radius, shape.radius, paint);
            }
        }
        // Closes a layer left open when the list ends on clipped shapes.
        if (pendingLayer >= 0) {
            Paint dstInPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dstInPaint.setColor(0xFF000000);
            dstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRoundRect(maskRect, maskRadiusX, maskRadiusX, dstInPaint);
            canvas.restoreToCount(pendingLayer);
        }
        return bitmap;
    }

    /**
     * Uses the width and height of the first tag's viewBox only when that tag is svg and the
     * viewBox has exactly four whitespace-separated numbers; otherwise 16 by 16.
     */
    public static SvgSize parseViewBox(String svg) {
        Matcher tagMatcher = TAG_PATTERN.matcher(svg);
        if (tagMatcher.find() && "svg".equals(tagMatcher.group(2))) {
            String viewBox = getAttribute(tagMatcher.group(3), "viewBox");
            if (viewBox != null) {
                String[] parts = viewBox.trim().split("\\s+");
                if (parts.length == 4) {
                    try {
                        return new SvgSize(Float.parseFloat(parts[2]), Float.parseFloat(parts[3]));
                    } catch (NumberFormatException e) {
                        return new SvgSize(16f, 16f);
                    }
                }
            }
        }
        return new SvgSize(16f, 16f);
    }
}
