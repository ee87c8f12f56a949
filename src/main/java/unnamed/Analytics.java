package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import de.welvelia.calctape.CalcTapeApp;

/**
 * Local usage counters and the last touchpoint, kept in their own preferences file.
 */
public final class Analytics {
    private static Analytics instance;
    public final SharedPreferences store;

    private Analytics(Context context) {
        store = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
    }

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics(CalcTapeApp.getAppContext());
        }
        return instance;
    }

    /** Counts one occurrence of the event. */
    public void logEvent(String event) {
        store.edit().putInt(event, store.getInt(event, 0) + 1).apply();
    }

    /** Records where the user is, e.g. "buy_dialog:badge"; a purchase stores the last one. */
    public void track(String touchpoint) {
        store.edit().putString("last_touchpoint", touchpoint).apply();
    }
}
