/*
 * Handles taps in a settings list by making the tapped row the settings screen's remembered row.
 * The previously remembered row gets the grid's background back. The chosen position is reported
 * through ViewUtils.trackEvent, and the screen then closes.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.activities.settings.ViewLayoutListView;

/**
 * The target is a ViewLayoutListView (keyType 3); a target of another type throws
 * ClassCastException.
 */
public final class ItemClickDispatcher
        implements AdapterView.OnItemClickListener {
    public final byte keyType;
    public final Object target;


    public ItemClickDispatcher(Object target, byte keyType) {
        this.keyType = keyType;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long rowId) {
        // Only a default branch exists, so every keyType value takes this path.
        switch (keyType) {
            default: {
                ViewLayoutListView settings = ((ViewLayoutListView) target);
                // Orientation type 2 raises the shared ViewUtils.restartPending flag before the
                // tap is handled.
                if (CalcTapeApp.getOrientationType() == 2) {
                    ViewUtils.restartPending = true;
                }
                View previousView;
                // emptyView holds the last tapped row: on the first tap there is nothing to reset;
                // on later taps the old row's background is restored from gridView before
                // replacing it.
                if (settings.emptyView == null) {
                    settings.emptyView = view;
                } else {
                    previousView = settings.emptyView;
                    previousView.setBackground(settings.gridView.getBackground());
                    settings.emptyView = view;
                }
                // Positions 0 to 4 each send a fixed event name; any other position sends none but
                // still closes the screen.
                switch (position) {
                    case 0:
                        ViewUtils.trackEvent("Keyboard-Bottom Layout");
                        break;
                    case 1:
                        ViewUtils.trackEvent("Keyboard-Right Layout");
                        break;
                    case 2:
                        ViewUtils.trackEvent("Doc-Editor-Keyboard Layout");
                        break;
                    case 3:
                        ViewUtils.trackEvent("doc_layout2");
                        break;
                    case 4:
                        ViewUtils.trackEvent("doc_layout3\u201a");
                        break;
                }
                settings.finish();
                break;
            }
        }
    }
}
