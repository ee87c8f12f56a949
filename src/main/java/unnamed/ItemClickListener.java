/*
 * Handles a click in a theme list. Favorite themes, and any theme when the app is licensed, go
 * straight to the ChoiceCallback. Other clicks on an unlicensed app are parked as a
 * PendingSelection while a license check starts.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import de.welvelia.calctape.CalcTapeApp;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final ThemeAdapter themeAdapter;
    public final ChoiceCallback callback;

    public ItemClickListener(ThemeAdapter themeAdapter, ChoiceCallback choiceCallback) {
        this.themeAdapter = themeAdapter;
        this.callback = choiceCallback;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        ThemeAdapter themeAdapter = this.themeAdapter;
        ChoiceCallback choiceCallback = this.callback;
        if (position >= 0) {
            String[] themeNames = themeAdapter.themeNames;
            // A position at or past the end of themeNames skips the favorite shortcut and takes
            // the license path.
            if (position < themeNames.length && themeAdapter.favorites.contains(themeNames[position])) {
                choiceCallback.onChoice(position);
                return;
            }
        }
        if (!CalcTapeApp.isLicensed()) {
            PendingSelection pendingSelection = new PendingSelection(choiceCallback, position, (byte) 3);
            // The pending selection goes into a static field under the ColorUtilsBase class lock,
            // and the callback is not called here.
            synchronized (ColorUtilsBase.class) {
                ColorUtilsBase.pendingRunnable = pendingSelection;
            }
            CalcTapeApp.checkLicense(Boolean.TRUE, 2131951887);
            return;
        }
        choiceCallback.onChoice(position);
    }
}
