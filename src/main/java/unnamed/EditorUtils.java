package unnamed;

import android.view.View;

/**
 * Editor set-up helpers.
 */
public final class EditorUtils {
    /** The editor draws its own dark palette, so the system's forced dark mode stays off. */
    public static void disableForceDark(View view) {
        view.setForceDarkAllowed(false);
    }
}
