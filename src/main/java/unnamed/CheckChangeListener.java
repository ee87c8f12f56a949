package unnamed;

import android.widget.CompoundButton;

import java.util.ArrayList;

/**
 * A document checkbox: stores its state in the document selection, then lets the parent
 * checkbox follow.
 */
public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final ArrayList<Boolean> documentSelection;
    public final int index;
    public final SelectionSync sync;
    public final byte kind;

    public CheckChangeListener(ArrayList<Boolean> documentSelection, int index, SelectionSync sync, byte kind) {
        this.documentSelection = documentSelection;
        this.index = index;
        this.sync = sync;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        documentSelection.set(index, checked);
        sync.run();
    }
}
