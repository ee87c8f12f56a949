package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;

/**
 * Accepts the modern-design invite: switches from the classic design to the modern one, marks the
 * "way back" snackbar as pending and recreates the screen.
 */
public final class DesignInviteClickListener implements DialogInterface.OnClickListener {
    public final CalcTapeActivity activity;
    public final SharedPreferences prefs;
    public final byte kind;

    public DesignInviteClickListener(CalcTapeActivity activity, SharedPreferences prefs, byte kind) {
        this.activity = activity;
        this.prefs = prefs;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppSettings.getPreferences().edit().putString(AppSettings.prefKey(R.string.prefs_key_uistyle), "modern").apply();
        prefs.edit().putBoolean("modern_design_wayback_pending", true).apply();
        AppSettings.applyTheme();
        activity.recreate();
    }
}
