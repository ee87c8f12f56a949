package unnamed;

/**
 * A preferences file that a backup carries: its name (without ".xml") and the backup part that
 * includes it (2 keyboards, 3 preferences).
 */
public final class PreferenceSpec {
    public final String name;
    public final int selectionPrefix;

    public PreferenceSpec(String name, int selectionPrefix) {
        this.name = name;
        this.selectionPrefix = selectionPrefix;
    }
}
