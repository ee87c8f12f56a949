package unnamed;

import android.widget.CompoundButton;

/**
 * Keeps one entry of a part selection in step with its checkbox.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final boolean[] selection;
    public final int index;

    public CheckedChangeListener(boolean[] selection, int index) {
        this.selection = selection;
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        selection[index] = checked;
    }
}
