package unnamed;

/**
 * The rounding preference: 0 none, 1 results only, 2 lines and results, 3 final sums only.
 */
public enum RoundingModes {
    NONE, RESULTS, LINES_AND_RESULTS, FINAL_SUMS_ONLY;

    /** Unknown preference values give null. */
    public static RoundingModes fromPreference(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }

    /** The case index for a mode; -1 (round lines and results) for an unknown one. */
    public static int switchIndex(RoundingModes mode) {
        return mode == null ? -1 : mode.ordinal();
    }
}
