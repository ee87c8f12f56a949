package unnamed;

/**
 * Which keyboard is shown; prefValue is the number stored in the preferences.
 */
public enum KeyboardState {
    NO_KEYBOARD_VISIBLE(0),
    KEYBOARD_K1_VISIBLE(1),
    SYSTEM_KEYBOARD_VISIBLE(2),
    KEYBOARD_K2_VISIBLE(3),
    KEYBOARD_NAV_VISIBLE(4);

    public final int prefValue;

    KeyboardState(int prefValue) {
        this.prefValue = prefValue;
    }
}
