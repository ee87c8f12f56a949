/*
 * An array adapter for a material auto-complete field that highlights the item whose text equals
 * the field's current text. updateTintColors, run from the constructor, derives a ripple color
 * list and a tint list from the field's o and n. getView then gives the matching item a colored
 * background, wrapped in a ripple when a ripple color exists, and clears the background of every
 * other item.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.focus.FocusRingDrawable;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

public final class TintedDropdownAdapter extends ArrayAdapter { 

    public final MaterialAutoCompleteTextView dropdownView;
    public ColorStateList rippleColor;
    public ColorStateList tintList;

    public TintedDropdownAdapter(
        MaterialAutoCompleteTextView dropdownView,
        Context context,
        int resource,
        String[] items) 
    {
        super(context, resource, items);
        this.dropdownView = dropdownView;
        updateTintColors();
    }

    /**
     * Recomputes the ripple and tint state lists from the dropdown's current colors.
     */
    public final void updateTintColors() {
        final MaterialAutoCompleteTextView dd = dropdownView;
        // Ripple colors: the pressed color from the dropdown's color list, transparent otherwise.
        if (dd.o != null) {
            int[] pressedState = {android.R.attr.state_pressed};
            this.rippleColor = new ColorStateList(
                new int[][] {pressedState, new int[0]},
                new int[] {dd.o.getColorForState(pressedState, 0), 0});
        } else {
            this.rippleColor = null;
        }
        // Tint list: selected, hovered and default states over the item background color.
        if (dd.n != 0 && dd.o != null) {
            int[] hoveredState = {android.R.attr.state_hovered, -android.R.attr.state_pressed};
            int[] selectedState = {android.R.attr.state_selected, -android.R.attr.state_pressed};
            int selectedColor = dd.o.getColorForState(selectedState, 0);
            int hoveredColor = dd.o.getColorForState(hoveredState, 0);
            this.tintList = new ColorStateList(
                new int[][] {selectedState, hoveredState, new int[0]},
                new int[] {
                    ColorUtils.compositeColors(selectedColor, dd.n),
                    ColorUtils.compositeColors(hoveredColor, dd.n),
                    dd.n});
        } else {
            this.tintList = null;
        }
    }

    @NonNull
    @Override
    public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        final Context context = getContext();

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            final MaterialAutoCompleteTextView dd = dropdownView;
            // Text
            String accentText = dd.getText().toString();
            // Matching is exact text equality. Every other item, including a recycled view that
            // was highlighted before, gets a null background below.
            boolean isAccented = accentText.contentEquals(textView.getText());
            // Background
            Drawable background =
                    isAccented && dd.n != 0
                    ? new ColorDrawable(dd.n)
                    : null;
            
            // rippleColor is non-null only when o is set, and background is non-null only when n
            // is nonzero, so tintList is also non-null in this branch.
            if (rippleColor != null && background != null) {
                background.setTintList(tintList);
                background = new RippleDrawable(rippleColor, background, null);
                FocusRingDrawable focusRing = (FocusRingDrawable) 
                    FocusRingDrawable.f(context, background, null);
                // When a focus ring drawable is returned, its q.x is set from the field's i.
                if (focusRing != null) {
                    focusRing.q.x = dd.i;
                }
            }
            textView.setBackground(background);
        }
        return view;
    }
}
