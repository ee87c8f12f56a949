package unnamed;

import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;

/**
 * Action of the "way back" snackbar (kind 6): returns to the classic design and recreates the
 * screen.
 */
public final class RestoreConfirmListener implements Runnable {
    public final CalcTapeActivity activity;
    public final byte kind;

    public RestoreConfirmListener(CalcTapeActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AppSettings.getPreferences().edit().putString(AppSettings.prefKey(R.string.prefs_key_uistyle), "classic").apply();
        AppSettings.applyTheme();
        activity.recreate();
    }
}
