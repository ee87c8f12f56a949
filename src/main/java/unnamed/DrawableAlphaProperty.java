/*
 * Exposes a Drawable's alpha as an Integer animation property named drawableAlphaCompat, so
 * animators can read and write it through the shared DRAWABLE_ALPHA instance.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.Property;

public final class DrawableAlphaProperty extends Property {
    public static final DrawableAlphaProperty DRAWABLE_ALPHA = new DrawableAlphaProperty(Integer.class, "drawableAlphaCompat");

    public DrawableAlphaProperty(Class integerClass, String drawableAlphaCompat) {
        super(integerClass, drawableAlphaCompat);
    }

    @Override
    public final Object get(Object o) {
        return ((Drawable) o).getAlpha();
    }

    @Override
    public final void set(Object o, Object o2) {
        ((Drawable) o).setAlpha((Integer) o2);
    }
}
