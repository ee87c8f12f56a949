/*
 * Exposes a widget's circular-reveal scrim color as an Integer Property, so animators can read and
 * write it by name through the shared static instance.
 */
package unnamed;

import android.util.Property;

public final class CircularRevealScrimColorProperty
extends Property {

    public static final CircularRevealScrimColorProperty scrimColorProperty = new CircularRevealScrimColorProperty(Integer.class, "circularRevealScrimColor");

    public CircularRevealScrimColorProperty(Class valueType, String name) {
        super(valueType, name);
    }

    @Override
    public final Object get(Object target) {
        return ((CircularRevealWidget)((CircularRevealWidget)target)).getCircularRevealScrimColor();
    }

    /**
     * The target must implement CircularRevealWidget and the value must be an Integer, or the
     * casts throw ClassCastException.
     */
    @Override
    public final void set(Object target, Object value) {
        ((CircularRevealWidget)((CircularRevealWidget)target)).setCircularRevealScrimColor((Integer)value);
    }
}
