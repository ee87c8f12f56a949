package unnamed;

import de.welvelia.calctape.CalcTapeApp;

public final class CompatUtils {
    private CompatUtils() {
    }

    /** The ordinal of a document sort code, as the drawer list sorts by it. */
    public static int ordinalOf(int sortCode) {
        return StringUtils.ordinal(sortCode);
    }

    /** Loads the icon-glyph font before a span uses it. */
    public static void ensureIconFont() {
        CalcTapeApp.getIconTypeface();
    }
}
