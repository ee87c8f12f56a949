/*
 * Reads and writes one slot of a ButtonBackground's values array by a fixed index; on a write it
 * also updates the owning button's inset and redraws.
 */
package unnamed;

import com.google.android.material.button.MaterialButton;

/**
 * Property accessor for a single float in {@link ButtonBackground#values}.
 */
public final class IndexedFloatProperty extends DragCallback {

    public final int index;

    public IndexedFloatProperty(final int index) {
        this.index = index;
    }

    @Override
    public final float computeScrollFactor(Object background) {
        final float[] values = ((ButtonBackground) background).values;
        // A background with no array reads as 0.
        return values != null ? values[index] : 0f;
    }

    @Override
    public final void setProgress(Object background, float value) {
        final ButtonBackground bg = (ButtonBackground) background;
        final float[] values = bg.values;
        // A missing array or an unchanged value returns early, so repeated writes of the same
        // value do no work.
        if (values == null || values[index] == value) return;
        values[index] = value;

        // Derive the owning button's inset from the background's current size.
        ButtonBinding binding = bg.binding;
        if (binding != null) {
            float size = bg.currentSize();
            MaterialButton button = (MaterialButton) binding.owner;
            // The inset is 11% of the background's current size, truncated: size 48 gives 5.28,
            // stored as 5. The button is updated and invalidated only when that result differs
            // from its G.
            int inset = (int) (size * 0.11F);
            if (button.G != inset) {
                button.G = inset;
                button.v();
                button.invalidate();
            }
        }
        bg.invalidateSelf();
    }

}
