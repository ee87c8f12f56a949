/*
 * Backs a single-choice list of native keyboard layouts. ArrayAdapter builds each checkable row,
 * and getView then swaps the row's text for the layout's caption.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import de.welvelia.calctape.jni.CalcTapeKeyboardLayout;

/**
 * Rows of the keyboard layout list: one checkable row per layout, showing its caption.
 */
public final class KeyboardLayoutAdapter extends ArrayAdapter<CalcTapeKeyboardLayout> {
    public KeyboardLayoutAdapter(Context context, List<CalcTapeKeyboardLayout> layouts) {
        super(context, android.R.layout.simple_list_item_single_choice, layouts);
    }

    @Override
    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
        // The platform single-choice row is one TextView, so the cast holds; ArrayAdapter has
        // already filled it with the item's toString(), which the next line replaces.
        android.widget.TextView row = (android.widget.TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getCaption());
        return row;
    }
}
