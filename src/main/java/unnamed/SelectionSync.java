package unnamed;

import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.ArrayList;

/**
 * Sets the parent "documents" checkbox from its document boxes: checked when all are, unchecked
 * when none is, indeterminate otherwise; part 1 of the selection is on while any document is.
 */
public final class SelectionSync implements Runnable {
    public final MaterialCheckBox[] parent;
    public final ArrayList<Boolean> documentSelection;
    public final boolean[] updating;
    public final boolean[] selection;
    public final byte kind;

    public SelectionSync(MaterialCheckBox[] parent, ArrayList<Boolean> documentSelection, boolean[] updating, boolean[] selection, byte kind) {
        this.parent = parent;
        this.documentSelection = documentSelection;
        this.updating = updating;
        this.selection = selection;
        this.kind = kind;
    }

    @Override
    public void run() {
        int checked = 0;
        for (Boolean b : documentSelection) {
            if (b) checked++;
        }
        selection[1] = checked > 0;
        MaterialCheckBox box = parent[0];
        if (box == null) return;
        // The parent's own listener must not push this state back down to the documents.
        updating[0] = true;
        box.setCheckedState(checked == 0 ? MaterialCheckBox.STATE_UNCHECKED
                : checked == documentSelection.size() ? MaterialCheckBox.STATE_CHECKED : MaterialCheckBox.STATE_INDETERMINATE);
        updating[0] = false;
    }
}
