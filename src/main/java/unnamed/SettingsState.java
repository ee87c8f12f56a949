package unnamed;

/**
 * Settings changes that the editor applies when it next loads a document.
 */
public final class SettingsState {
    public static boolean restartRequired = false;
}
