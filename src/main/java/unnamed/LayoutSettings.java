package unnamed;

import de.welvelia.calctape.CalcTapeApp;

/**
 * The chosen screen layout for the keyboard.
 */
public final class LayoutSettings {
    public static String getLayoutName() {
        return ViewUtils.getKeyboardLayoutMode();
    }

    /** Landscape with any layout other than the keyboard at the bottom puts keyboard and tape side by side. */
    public static boolean isSideBySide() {
        return CalcTapeApp.getOrientationType() == 2 && !getLayoutName().equals("Keyboard-Bottom Layout");
    }
}
