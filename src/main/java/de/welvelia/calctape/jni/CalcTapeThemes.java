package de.welvelia.calctape.jni;

/**
 * Access to the native theme catalog: the bundled themes, their ids and names,
 * their color tables and SVG previews, plus shared color helpers.
 */
public class CalcTapeThemes extends LibraryLoader {

    // ---------------------------------------------------------------------
    // Indexes into the color arrays returned by getColors / getResolvedColors.

    public static final int IDX_EDITOR_TEXT = 0;
    /**
     * Editor entries take two slots each: text at index + ROW_TEXT and fill at index + ROW_FILL.
     * For example, the negative fill is 4 + 1 = 5.
     */
    public static final int IDX_EDITOR_POSITIVE = 2;
    public static final int IDX_EDITOR_NEGATIVE = 4;
    public static final int IDX_EDITOR_SUBTOTAL = 6;
    public static final int IDX_EDITOR_SUM = 8;
    public static final int IDX_EDITOR_COMMENT = 10;
    public static final int IDX_EDITOR_VARIABLE = 12;
    /**
     * Accent takes a single slot, so the button pairs start right after it at 15.
     */
    public static final int IDX_EDITOR_ACCENT = 14;

    /**
     * Button entries are text/fill pairs as well, covering slots 15 through 28.
     */
    public static final int IDX_BTN_AC = 15;
    public static final int IDX_BTN_BACKSPACE = 17;
    public static final int IDX_BTN_MEMORY = 19;
    public static final int IDX_BTN_OPERATOR = 21;
    public static final int IDX_BTN_STANDARD = 23;
    public static final int IDX_BTN_CUSTOM = 25;
    public static final int IDX_BTN_VARIABLE = 27;

    /**
     * The last five entries are single slots, 29 through 33.
     */
    public static final int IDX_BUTTON_PANEL = 29;
    public static final int IDX_BUTTON_BOLD = 30;
    public static final int IDX_SURFACE_PAPER = 31;
    public static final int IDX_SURFACE_SURFACE = 32;
    public static final int IDX_SURFACE_CARD = 33;

    /**
     * Total slots in a color array is 34, matching indexes 0 through 33.
     */
    public static final int COLOR_VALUE_COUNT = 2 * 17;

    public static final int ROW_TEXT = 0; // slot offset for the text channel
    public static final int ROW_FILL = 1; // slot offset for the fill channel

    /**
     * Sentinels are negative. An opaque ARGB white, 0xFFFFFFFF, equals -1 and is therefore taken
     * as COLOR_NONE.
     */
    public static final int COLOR_NONE = -1;
    public static final int COLOR_AUTO = -2;

    public static boolean isSentinel(final int colorValue) {
        return colorValue == COLOR_AUTO || colorValue == COLOR_NONE;
    }

    /** Adds a full alpha channel unless the value is a sentinel. */
    public static int toArgb(final int colorValue) {
        // Sentinels pass through unchanged. Any other value gets full alpha, so 0x123456 becomes
        // 0xFF123456.
        return isSentinel(colorValue) ? colorValue : 0xFF000000 | colorValue;
    }

    /** Ink color that reads best on the given fill. */
    public static int bestInk(final int color) {
        // Alpha is stripped before the native call and restored on the result.
        return toArgb(nativeBestInk(rgb(color)));
    }

    public static int blend(int color1, int color2, double blend) {
        return toArgb(nativeBlend(rgb(color1), rgb(color2), blend));
    }

    public static final class BracketTones {
        public final double alpha;
        public final int toneA;
        public final int toneB;
        public final int rule;

        public BracketTones(double alpha, int toneA, int toneB, int rule) {
            this.alpha = alpha;
            this.toneA = toneA;
            this.toneB = toneB;
            this.rule = rule;
        }
    }

    public static BracketTones bracketTones(int text, int surface, int accent, int[] palette, int[] paletteDark, int[] extras) {
        // Every array is copied with its alpha masked off. A null array throws
        // NullPointerException in rgbs.
        final double[] result = nativeBracketTones(rgb(text), rgb(surface), rgb(accent), rgbs(palette), rgbs(paletteDark), rgbs(extras));
        // Native result layout: [0] is alpha, and [1] to [3] are RGB tones that are cast to int
        // and made opaque.
        return new BracketTones(result[0], toArgb((int) result[1]), toArgb((int) result[2]), toArgb((int) result[3]));
    }

    /** Contrast ratio between two ARGB colors. */
    public static double contrastRatio(int a, int b) {
        return nativeContrastRatio(rgb(a), rgb(b));
    }

    /** Adjusts [fg] so that it reaches [targetRatio] against [bg]. */
    public static int ensureContrast(int fg, int bg, double targetRatio) {
        return toArgb(nativeEnsureContrast(rgb(fg), rgb(bg), targetRatio));
    }

    private static int rgb(int colorValue) {
        // Keeps only the low 24 bits, so sentinels lose their meaning here. For example, -1
        // becomes 0xFFFFFF.
        return colorValue & 0x00FFFFFF;
    }

    private static int[] rgbs(int[] values) {
        final int[] out = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = rgb(values[i]);
        }
        return out;
    }

    private static native int nativeBestInk(int fill);

    private static native int nativeBlend(int color1, int color2, double blend);

    private static native double[] nativeBracketTones(int text, int surface, int accent, int[] palette, int[] paletteDark, int[] extras);

    private static native double nativeContrastRatio(int a, int b);

    private static native int nativeEnsureContrast(int fg, int bg, double targetRatio);

    // ---------------------------------------------------------------------
    // Origin and era flags used as masks for filtering the theme catalog.
    public static final int ORIGIN_SHARED = 1 << 0;
    public static final int ORIGIN_WINDOWS = 1 << 1;

    /**
     * All eight low bits are set, so this matches every origin flag from bit 0 through bit 5.
     */
    public static final int ORIGIN_ANY = 0xFF; // every theme, regardless of origin
    /**
     * All eight low bits are set, covering the era flags at bits 0 to 2.
     */
    public static final int ERA_ANY = 0xFF; // every theme, regardless of era

    /** The default theme id for the given device country. */
    public static native String getDefaultThemeIdForCountry(String deviceCountry);

    /**
     * These origin flags continue the bit sequence started by SHARED and WINDOWS above.
     */
    public static final int ORIGIN_ANDROID = 1 << 2;
    public static final int ORIGIN_IOS = 1 << 3;
    public static final int ORIGIN_MAC = 1 << 4;
    public static final int ORIGIN_WEB = 1 << 5;

    /**
     * Era flags form their own mask space; their values overlap the origin bits, so the two masks
     * must not be mixed.
     */
    public static final int ERA_CURRENT = 1 << 0;
    public static final int ERA_CLASSIC = 1 << 1;
    public static final int ERA_LEGACY = 1 << 2;

    // ---------------------------------------------------------------------

    /** Bundled theme count. */
    public static native int getCount();

    /** Bundled theme id in bundled order. */
    public static native String getId(int index);

    /** Human-readable theme name. */
    public static native String getName(int index);

    /** All theme ids in bundled order. */
    public static String[] getIds() {
        // The array is sized once from getCount, and ids are fetched by index in bundled order.
        String[] ids = new String[getCount()];
        for (int i = 0; i < ids.length; ++i) {
            ids[i] = getId(i);
        }
        return ids;
    }

    /** All human-readable theme names in bundled order. */
    public static String[] getNames() {
        String[] names = new String[getCount()];
        for (int i = 0; i < names.length; ++i) {
            names[i] = getName(i);
        }
        return names;
    }

    /** Human-readable names of the themes passing the (era, origin) filter,
     * parallel to {@link #getIds(int, int)}. */
    public static String[] getNames(int eraMask, int originMask) {
        // Uses the same filtered index list as getIds(int, int), so both arrays line up by
        // position.
        int[] indexes = getFilteredIndexes(eraMask, originMask);
        String[] names = new String[indexes.length];
        for (int i = 0; i < names.length; ++i) {
            names[i] = getName(indexes[i]);
        }
        return names;
    }

    /** Ids of the themes passing the (era, origin) filter. */
    public static String[] getIds(int eraMask, int originMask) {
        // Position i matches position i of getNames(int, int) for the same masks.
        int[] indexes = getFilteredIndexes(eraMask, originMask);
        String[] ids = new String[indexes.length];
        for (int i = 0; i < ids.length; ++i) {
            ids[i] = getId(indexes[i]);
        }
        return ids;
    }

    /** Bundled index for an id. */
    public static native int indexOfId(String id);

    /** Indexes of the themes passing the (era, origin) filter. */
    public static native int[] getFilteredIndexes(int eraMask, int originMask);

    public static native boolean isHighContrast(int index);

    /** Raw color table of a theme; slots may hold the sentinels COLOR_NONE and COLOR_AUTO. */
    public static native int[] getColors(int index, boolean dark);

    /** As [getColors] with derived colors resolved. */
    public static native int[] getResolvedColors(int index, boolean dark);

    public static native String getThemeIconSvg(String id, boolean dark, boolean isSimplified);

    public static native String getThemeTileSvg(String id, boolean dark, boolean background);
}
