package unnamed;

import android.app.Activity;

import de.welvelia.calctape.CalcTapeApp;

/**
 * Set-up every activity runs before its super.onCreate.
 */
public final class AppInitializer {
    public static void init(Activity activity) {
        CalcTapeApp.currentActivity = activity;
    }
}
