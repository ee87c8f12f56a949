/*
 * fill picks the theme id, falling back to the default theme, then copies the catalogue's resolved
 * colour array slot by slot into static fields that every caller shares. load runs fill and then
 * also resolves two dialog colours from the app theme. usePrintPalette only re-runs fill in the
 * light variant, so anything read between it and the next load sees the light tape colours. A
 * field that fill sets is 0 whenever its catalogue slot holds a sentinel.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import com.google.android.material.color.MaterialColors;

import java.util.HashMap;
import java.util.Map;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.jni.CalcTapeThemes;

/**
 * The colours of the current theme for the tape, the keyboard and the surfaces. They come from
 * the bundled theme catalogue (CalcTapeThemes); 0 means the theme leaves the colour to the
 * caller's default. Without a licence only the free themes are used.
 */
public final class ThemeColors {
    /** Keyboard layout ids of older versions and the ids that replace them (none known yet). */
    public static final Map legacyKeyboardIds = new HashMap();

    /**
     * Tape colours as ARGB ints. Fields that fill does not assign keep their previous values.
     */
    public static int textColor;
    public static int backgroundColor;
    public static int numberColor;
    public static int boldNumberColor;
    public static int negativeColor;
    public static int resultColor;
    public static int commentColor;
    public static int variableColor;
    public static int highlightColor;
    public static int accentColor;
    public static int operatorColor;
    public static int labelColor;
    public static int bracketRuleColor;
    public static int commaColor;

    /**
     * primaryTextColor and primaryColor are only set by load; the input colours are copies of
     * windowBackground and textColor.
     */
    public static int primaryTextColor;
    public static int primaryColor;
    public static int windowBackground;
    public static int toolbarBackground;
    public static int inputBackgroundColor;
    public static int inputTextColor;
    /**
     * Fixed defaults that fill never changes.
     */
    public static int textColorOnLight = Color.BLACK;
    public static int textColorOnDark = Color.WHITE;

    /**
     * Key colours come in pairs from one catalogue row: the text colour at the row's index, the
     * background at index + ROW_FILL. keyColor and the entries after it are aliases used by the
     * custom key editor.
     */
    public static int keyboardBackground;
    public static int defaultKeyBackground;
    public static int defaultKeyText;
    public static int highlightKeyBackground;
    public static int highlightKeyText;
    public static int operatorKeyBackground;
    public static int operatorKeyText;
    public static int functionKeyBackground;
    public static int functionKeyText;
    public static int memoryKeyBackground;
    public static int memoryKeyText;
    public static int userKeyBackground;
    public static int userKeyText;
    public static int controlKeyBackground;
    public static int controlKeyText;
    public static int accentKeyBackground;
    public static int accentKeyTextPrimary;
    public static int accentKeyTextSecondary;
    public static int keyColor;
    public static int keyAccentColor;
    public static int activeKeyColor;
    public static int selectedKeyColor;
    public static int selectedKeyAccentColor;

    /**
     * Flags derived from the palette in fill.
     */
    public static boolean boldKeys;
    public static boolean boldStyles;
    public static boolean outlinedButtons;
    public static boolean fabFillEnabled;

    /**
     * Loads the palette of the current theme in its dark or light variant; the text and primary
     * colours of the dialogs come from the app theme in the same variant.
     */
    public static void load(Context context, boolean isDark) {
        // fill runs first, so textColor and accentColor already hold the fallbacks passed to
        // MaterialColors.getColor below.
        fill(isDark);
        Configuration night = new Configuration();
        night.uiMode = isDark ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
        ContextThemeWrapper themed = new ContextThemeWrapper(context, R.style.AppTheme);
        // applyOverrideConfiguration must come before the wrapper's resources are first used, or
        // it throws IllegalStateException; here it directly follows construction.
        themed.applyOverrideConfiguration(night);
        primaryTextColor = MaterialColors.getColor(themed, android.R.attr.textColorPrimary, textColor);
        primaryColor = MaterialColors.getColor(themed, androidx.appcompat.R.attr.colorPrimary, accentColor);
    }

    /**
     * Switches the tape colours to the light variant, the one printed on paper; load restores
     * the theme afterwards.
     */
    public static void usePrintPalette() {
        // primaryTextColor and primaryColor keep the values from the last load.
        fill(false);
    }

    private static void fill(boolean isDark) {
        // Fallback chain: an unlicensed, disallowed theme becomes the default theme, and an id the
        // catalogue does not know (index < 0) becomes the default theme's index.
        String theme = AppSettings.getThemeFor(AppSettings.getUiStyle());
        if (!CalcTapeApp.isLicensed() && !AppSettings.getAllowedThemes().contains(theme)) {
            theme = AppSettings.getDefaultTheme();
        }
        int index = CalcTapeThemes.indexOfId(theme);
        if (index < 0) {
            index = CalcTapeThemes.indexOfId(AppSettings.getDefaultTheme());
        }
        // The array is indexed by the IDX_ slot constants; adding ROW_FILL selects a row's fill
        // entry, e.g. highlightColor is the fill of the variable row.
        int[] c = CalcTapeThemes.getResolvedColors(index, isDark);
        textColor = color(c, CalcTapeThemes.IDX_EDITOR_TEXT);
        numberColor = color(c, CalcTapeThemes.IDX_EDITOR_POSITIVE);
        negativeColor = color(c, CalcTapeThemes.IDX_EDITOR_NEGATIVE);
        boldNumberColor = color(c, CalcTapeThemes.IDX_EDITOR_SUBTOTAL);
        resultColor = color(c, CalcTapeThemes.IDX_EDITOR_SUM);
        commentColor = color(c, CalcTapeThemes.IDX_EDITOR_COMMENT);
        variableColor = color(c, CalcTapeThemes.IDX_EDITOR_VARIABLE);
        highlightColor = color(c, CalcTapeThemes.IDX_EDITOR_VARIABLE + CalcTapeThemes.ROW_FILL);
        accentColor = color(c, CalcTapeThemes.IDX_EDITOR_ACCENT);
        backgroundColor = color(c, CalcTapeThemes.IDX_SURFACE_PAPER);
        windowBackground = color(c, CalcTapeThemes.IDX_SURFACE_SURFACE);
        toolbarBackground = color(c, CalcTapeThemes.IDX_SURFACE_CARD);
        inputBackgroundColor = windowBackground;
        inputTextColor = textColor;
        keyboardBackground = color(c, CalcTapeThemes.IDX_BUTTON_PANEL);
        // The activity sets an operator colour of its own before loading; a theme without one keeps it.
        int operator = color(c, CalcTapeThemes.IDX_BTN_OPERATOR);
        if (operator != 0) {
            operatorColor = operator;
        }
        // labelColor copies operatorColor, including a value kept from before.
        labelColor = operatorColor;

        defaultKeyText = color(c, CalcTapeThemes.IDX_BTN_STANDARD);
        defaultKeyBackground = color(c, CalcTapeThemes.IDX_BTN_STANDARD + CalcTapeThemes.ROW_FILL);
        highlightKeyText = color(c, CalcTapeThemes.IDX_BTN_AC);
        highlightKeyBackground = color(c, CalcTapeThemes.IDX_BTN_AC + CalcTapeThemes.ROW_FILL);
        operatorKeyText = color(c, CalcTapeThemes.IDX_BTN_OPERATOR);
        operatorKeyBackground = color(c, CalcTapeThemes.IDX_BTN_OPERATOR + CalcTapeThemes.ROW_FILL);
        functionKeyText = color(c, CalcTapeThemes.IDX_BTN_VARIABLE);
        functionKeyBackground = color(c, CalcTapeThemes.IDX_BTN_VARIABLE + CalcTapeThemes.ROW_FILL);
        memoryKeyText = color(c, CalcTapeThemes.IDX_BTN_MEMORY);
        memoryKeyBackground = color(c, CalcTapeThemes.IDX_BTN_MEMORY + CalcTapeThemes.ROW_FILL);
        userKeyText = color(c, CalcTapeThemes.IDX_BTN_CUSTOM);
        userKeyBackground = color(c, CalcTapeThemes.IDX_BTN_CUSTOM + CalcTapeThemes.ROW_FILL);
        controlKeyText = color(c, CalcTapeThemes.IDX_BTN_BACKSPACE);
        controlKeyBackground = color(c, CalcTapeThemes.IDX_BTN_BACKSPACE + CalcTapeThemes.ROW_FILL);
        // Aliases read by TabClickListener when it highlights picked keys and size samples.
        keyColor = defaultKeyBackground;
        keyAccentColor = defaultKeyText;
        activeKeyColor = highlightKeyBackground;
        selectedKeyColor = highlightKeyBackground;
        selectedKeyAccentColor = highlightKeyText;

        // Bold only when the slot holds exactly 1.
        boldKeys = c[CalcTapeThemes.IDX_BUTTON_BOLD] == 1;
        boldStyles = boldKeys;
        outlinedButtons = CalcTapeThemes.isHighContrast(index);
        // False when the card slot is a sentinel, because color then returned 0.
        fabFillEnabled = toolbarBackground != 0;
    }

    /**
     * Maps a sentinel slot to 0, which callers such as ViewUtils.applyDialogStyle treat as "use
     * your default"; any other value is converted with toArgb.
     */
    private static int color(int[] colors, int slot) {
        int value = colors[slot];
        return CalcTapeThemes.isSentinel(value) ? 0 : CalcTapeThemes.toArgb(value);
    }
}
