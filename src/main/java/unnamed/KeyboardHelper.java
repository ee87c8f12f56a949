/*
 * Keeps the keyboard state shared across the UI in static fields, mainly the map from keyboard
 * segment (K1, K2, NAV) to layout ID and the current segment, and stores both in private
 * SharedPreferences. Layout files (ID plus ".phone") and user-button files (ID plus ".btn") are
 * read from app storage into the native registries: loadUserButtons first calls loadKeyboards,
 * which renames legacy files before it scans and then rebuilds and migrates the segment map.
 * Segment switching, off-screen snapshot generation and toolbar updates all read and rewrite this
 * same static state. The rest are theme helpers that pick contrasting text colours, style button
 * backgrounds and highlights, convert dp and pixels, and look up locale data for the native
 * library.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.os.LocaleListCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.jni.CalcTapeButton;
import de.welvelia.calctape.jni.CalcTapeButtonActionType;
import de.welvelia.calctape.jni.CalcTapeButtonSize;
import de.welvelia.calctape.jni.CalcTapeButtons;
import de.welvelia.calctape.jni.CalcTapeErrorType;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayout;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayouts;
import de.welvelia.calctape.jni.CalcTapeKeyboardView;
import de.welvelia.calctape.jni.CalcTapeLib;
import de.welvelia.calctape.keyboard.CalcTapeToolbar;
import de.welvelia.calctape.keyboard.Keyboard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class KeyboardHelper {

    /**
     * The view of the layout now in use; generateSnapshot swaps it for each segment it renders and
     * puts the caller's view back when it finishes.
     */
    public static CalcTapeKeyboardView currentKeyboardView;
    /**
     * Maps a segment key to a layout ID and mirrors the "ActiveKeyboards" preferences file; only
     * string-valued entries from that file are loaded into it.
     */
    public static final HashMap<String, String> activeKeyboards = new HashMap<>();
    /**
     * Empty until loadActiveSegment or setActiveSegment runs; it is also the key
     * saveActiveKeyboard and getActiveKeyboardId use in activeKeyboards.
     */
    public static String activeSegment = "";
    /**
     * Its keys are segments; generateSnapshot skips any segment already present here.
     */
    public static final HashMap pendingSnapshots = new HashMap<>();
    public static boolean generatingSnapshot = false;
    public static Bitmap snapshot;
    public static boolean loaded = false;
    public static CalcTapeButtonSize defaultButtonSize = CalcTapeButtonSize.BS_NORMAL;
    public static CalcTapeButton selectedButton;
    public static boolean keyboardPending = false;

    public static AnimatedSnapshotView overlay;
    public static View overlayView;

    public static void portLandscapeKeyboards() {
        android.content.Context ctx = CalcTapeApp.getUiContext();
        android.content.SharedPreferences prefs = ctx.getSharedPreferences("LandscapeKeyboardPorting", android.content.Context.MODE_PRIVATE);
        // The preference flag makes the porting run once; it is only set after the loop finishes.
        if (prefs.getBoolean("LandscapeKeyboardPorting", false)) return;

        // Must come first so that user layouts exist in the registry before they are duplicated.
        loadUserButtons(); // loads the keyboards and the user buttons
        de.welvelia.calctape.jni.CalcTapeKeyboardLayouts.addSystemPhoneLayouts(); // ensure new phone layouts are in memory

        for (de.welvelia.calctape.jni.CalcTapeKeyboardLayout kbd : de.welvelia.calctape.jni.CalcTapeKeyboardLayouts.getAllLayouts()) {
            // Only user layouts get a landscape copy; each copy is written to disk with "
            // LANDSCAPE" added to its caption.
            if (!kbd.isSystemLayout()) {
                de.welvelia.calctape.jni.CalcTapeKeyboardLayout landscape = de.welvelia.calctape.jni.CalcTapeKeyboardLayouts.duplicateLandscape(kbd);
                landscape.setCaption(landscape.getCaption() + " LANDSCAPE");
                saveKeyboard(landscape);
            }
        }

        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("LandscapeKeyboardPorting", true);
        // commit writes synchronously, so the flag is stored on disk before the method returns.
        editor.commit();
    }

    // ═══════════════════════════════════════════════
    // CONTRAST & COLOR
    // ═══════════════════════════════════════════════

    public static int contrastTextColor(int button) {
        // Maps a button colour to the text colour that reads better on it, using Rec. 601 luma
        // weights scaled to 0..1.
        int textOnLight = ThemeColors.textColorOnLight;
        int textOnDark = ThemeColors.textColorOnDark;

        int red = Color.red(button);
        int green = Color.green(button);
        int blue = Color.blue(button);
        double luminance = (0.299 * red + 0.587 * green + 0.114 * blue) / 255;
        // Example: mid grey (128,128,128) gives 0.502, which is below 0.55, so it gets
        // dark-background text; (160,160,160) gives 0.627 and gets light-background text.
        return luminance < 0.55 ? textOnDark : textOnLight;
    }

    /**
     * WCAG relative luminance (0 = black, 1 = white).
     */
    public static double relativeLuminance(int color) {
        // Each 0..255 channel is linearised first, so the weights are applied to linear light and
        // not to gamma-encoded values.
        double r = srgbToLinear(Color.red(color));
        double g = srgbToLinear(Color.green(color));
        double b = srgbToLinear(Color.blue(color));
        return 0.2126 * r + 0.7152 * g + 0.0722 * b;
    }

    public static double srgbToLinear(int channel) {
        // Linear below the 0.03928 threshold, power curve above it; channel 0 maps to 0.0 and 255
        // maps to 1.0.
        double v = channel / 255.0;
        return (v <= 0.03928) ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
    }

    public static void initDefaultKeyboards() {
        // The three defaults are put into the map without clearing it, and then every entry (old
        // ones included) is written back to preferences.
        activeKeyboards.put("K1", "_system_phone_memory_4x6");
        activeKeyboards.put("K2", "_system_phone_function_4x5");
        activeKeyboards.put("NAV", "_system_phone_textnav_5x4");
        SharedPreferences prefs = CalcTapeApp.getUiContext().getSharedPreferences("ActiveKeyboards", android.content.Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        for (String k : activeKeyboards.keySet()) {
            editor.putString(k, activeKeyboards.get(k));
        }
        editor.apply();
    }

    public static void loadKeyboards() {
        try {
            File path = AppStorage.getKeyboardsDir();

            // Rename legacy keyboard files before the directory scan so the current IDs get registered.
            renameKeyboardFiles(path);

            // listFiles returns null when the directory cannot be read, and the guard below then
            // skips the scan.
            File[] files = path.listFiles();

            if (null != files) {
            for (int i = 0; i < files.length; i++) {
                // The try that catches errors wraps the whole loop, so one file that fails to open
                // or parse ends the scan, and the layouts in the files after it stay unloaded.
                try (InputStream inputStream = new FileInputStream(path + "/" + files[i].getName())) {
                    CalcTapeKeyboardLayouts.addFromFile(inputStream, files[i].toString());
                }
            }
           } // fin if
        } catch (Exception e) {
            CommonUtils.logErrorWithThrowable("Failed loading keyboards: " + e.getMessage(), e);
        }

        // Cleared and rebuilt from preferences each time, so the in-memory map always ends up
        // matching what is stored.
        activeKeyboards.clear();
        SharedPreferences prefs = CalcTapeApp.getUiContext().getSharedPreferences("ActiveKeyboards", android.content.Context.MODE_PRIVATE);
        for (java.util.Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Object val = entry.getValue();
            if (val instanceof String) {
                activeKeyboards.put(entry.getKey(), (String) val);
            }
        }
        // Migrate legacy layout IDs to their current IDs
        android.content.SharedPreferences.Editor prefsEditor = null;
        for (java.util.Map.Entry<String, String> entry : activeKeyboards.entrySet()) {
            // Legacy IDs are looked up in the same map renameKeyboardFiles uses, so stored segment
            // assignments and file names move to the same current IDs.
            String newId = (String) ThemeColors.legacyKeyboardIds.get(entry.getValue());
            if (newId != null) {
                // setValue changes an existing entry and not the map's structure, so it is allowed
                // while iterating.
                entry.setValue(newId);
                if (prefsEditor == null) prefsEditor = prefs.edit();
                prefsEditor.putString(entry.getKey(), newId);
            }
        }
        // Preferences are written only when at least one ID was migrated.
        if (prefsEditor != null) prefsEditor.apply();
    }

    /**
     * Renames legacy keyboard files to their current IDs.
     *
     * Pattern: legacyId.phone  →  currentId.phone
     *
     * A rename is only performed when the target file does NOT already exist,
     * so this is safe to call on every startup.
     */
    public static void renameKeyboardFiles(File keyboardStorageDir) {
        // Each entry maps a legacy ID to its current ID.
        for (Map.Entry entry : (Set<Map.Entry>) ThemeColors.legacyKeyboardIds.entrySet()) {
            File oldFile = new File(keyboardStorageDir, (String) entry.getKey() + ".phone");
            if (!oldFile.exists()) continue;

            File newFile = new File(keyboardStorageDir, (String) entry.getValue() + ".phone");
            // An existing target is never overwritten, so a file already saved under the current
            // ID wins and the legacy file stays where it is.
            if (newFile.exists()) {
                continue;
            }

            // The boolean result of renameTo is ignored; a failed rename just leaves the legacy
            // file to be loaded under its old name.
            oldFile.renameTo(newFile);
        }
    }

    /**
     * Copies the keyboard layout files from the export directory's app-settings folder
     * to the given destination directory. Stops silently at the first failure.
     */
    public static void copyKeyboardLayouts(File destDir) {
        // Copies keyboard-layout files (.phone) from export directory to destDir
        try {
            File sourceDir = new File(AppStorage.getDocumentsDir() + "/app-settings/keyboard-layouts");
            // If the source folder is missing, listFiles returns null and the resulting exception
            // is swallowed by the empty catch below, so nothing is copied.
            File[] files = sourceDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                File targetFile = new File(destDir, files[i].getName());
                try (InputStream inputStream = new FileInputStream(files[i]);
                     OutputStream outputStream = new FileOutputStream(targetFile)) {
                    // Copies in 1 KiB chunks; an existing file of the same name in destDir is
                    // overwritten.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = inputStream.read(buffer)) > 0)
                        outputStream.write(buffer, 0, length);
                }
            }
        } catch (Exception e) {
        }

    }

    public static void saveActiveKeyboard(CalcTapeKeyboardLayout kbd) {

        // The layout is assigned to whichever segment is current, so setActiveSegment has to run
        // first when switching.
        activeKeyboards.put(KeyboardHelper.activeSegment, kbd.getId());

        SharedPreferences prefs = CalcTapeApp.getUiContext().getSharedPreferences("ActiveKeyboards", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        // The whole map is rewritten, not only the changed key.
        for (String k : activeKeyboards.keySet()) {
            editor.putString(k, activeKeyboards.get(k));
        }

        editor.apply();

    }

    public static String getCountryCode() {
        try {
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                    CalcTapeApp.getUiContext().getSystemService(android.content.Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Country is taken from the network ISO first, then the SIM ISO, then the default
                // locale; any exception from the telephony service falls through to the locale.
                String countryCode = tm.getNetworkCountryIso();
                if (countryCode != null && !countryCode.isEmpty()) return countryCode;
                countryCode = tm.getSimCountryIso();
                if (countryCode != null && !countryCode.isEmpty()) return countryCode;
            }
        } catch (Exception ignored) {
        }
        return java.util.Locale.getDefault().getCountry();
    }

    public static char getDecimalSeparator2() {
        // The cast assumes the default locale's number format is a DecimalFormat.
        return ((java.text.DecimalFormat) java.text.NumberFormat
                .getNumberInstance(java.util.Locale.getDefault()))
                .getDecimalFormatSymbols().getDecimalSeparator();
    }

    public static void saveKeyboard(CalcTapeKeyboardLayout kbd) {
        try {
            // The file name is the layout ID plus ".phone", which is the pattern loadKeyboards
            // scans and renameKeyboardFiles renames; an existing file is overwritten.
            File outputFile = new File(AppStorage.getKeyboardsDir() + "/" + kbd.getId() + ".phone");
            try (java.io.OutputStream outputStream = new java.io.FileOutputStream(outputFile)) {
                kbd.save(outputStream);
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so callers cannot tell whether the save
            // worked.
            CommonUtils.logError("Exception while saving keyboard: " + e.getLocalizedMessage());

        }
    }

    public static String getActiveKeyboardId() {
        // An empty map triggers loadKeyboards, file scan included, on every call until at least
        // one segment is stored.
        if (KeyboardHelper.activeKeyboards.size() == 0) loadKeyboards();
        return activeKeyboards.get(KeyboardHelper.activeSegment);
    }

    public static String loadActiveSegment() {
        SharedPreferences prefs = CalcTapeApp.getUiContext().getSharedPreferences("LastActiveSegment", Context.MODE_PRIVATE);
        // Returns "" when nothing is stored, and also updates the static field.
        activeSegment = prefs.getString("StringValueK", "");
        return activeSegment;
    }

    public static int resolveThemeColor(Context context, int attrs) {
        TypedValue tv = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // When the theme is null, an empty TypedValue is still passed to the colour resolver.
        if (theme != null) {
            theme.resolveAttribute(attrs, tv, true);
        }
        return ColorUtilsBase.resolveColor(context, tv);
    }

    public static void setActiveSegment(String segment) {
        // Skips the preferences write when the segment is unchanged.
        if (KeyboardHelper.activeSegment.equals(segment)) return;
        KeyboardHelper.activeSegment = segment;
        SharedPreferences prefs = CalcTapeApp.getUiContext().getSharedPreferences("LastActiveSegment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("StringValueK", KeyboardHelper.activeSegment);
        editor.apply();
    }

    public static int pixelsToDp(final int pixels, CalcTapeActivity activity) {
        // The arithmetic is all int, so the division truncates before rounding; 300 px at 480 dpi
        // gives 300*160/480 = 100.
        return Math.round(pixels * DisplayMetrics.DENSITY_DEFAULT / activity.getResources().getDisplayMetrics().densityDpi);
    }

    public static int dpToPixels(float dp, Context context) {
        // Example: 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int darkenColor(int color, float factor) {
        int red = (int) (Color.red(color) * factor);
        int green = (int) (Color.green(color) * factor);
        int blue = (int) (Color.blue(color) * factor);
        // Each channel is scaled and truncated while alpha is kept; factor 0.8 turns 200 into 160,
        // and the max(0) clamp only matters for a negative factor.
        return Color.argb(Color.alpha(color), Math.max(0, red), Math.max(0, green), Math.max(0, blue));
    }

    /**
     * Sets an indicator drawable and the title in the accent color
     * on a transparent background without elevation.
     */
    public static void styleColorCaption(ActionBar host) {
        final int accent = ThemeColors.accentColor;

        // Only the bits in mask 6 are changed: bit 4 is set and bit 2 is cleared.
        host.setDisplayOptions(4, 6);
        // Indicator drawable tinted with the accent color
        DrawerArrowDrawable logo = new DrawerArrowDrawable(host.getThemedContext());
        Paint paint = logo.getPaint();
        if (accent != paint.getColor()) {
            paint.setColor(accent);
            logo.invalidateSelf();
        }
        // Progress 1.0 draws the drawable fully in its arrow form.
        logo.setProgress(1.0f);
        host.setHomeAsUpIndicator(logo);

        // Title
        String title = host.getTitle().toString();

        // #AARRGGBB only when the accent is translucent, else #RRGGBB
        int alpha = Color.alpha(accent);
        int red = Color.red(accent);
        int green = Color.green(accent);
        int blue = Color.blue(accent);
        // Example: accent 0x80FF0000 becomes "#80FF0000", while an opaque 0xFFFF0000 becomes
        // "#FF0000".
        String color = alpha < 255
                ? String.format("#%02X%02X%02X%02X", alpha, red, green, blue)
                : String.format("#%02X%02X%02X", red, green, blue);
        String html = "<font color='" + color + "'>" + title + "</font>";
        host.setTitle(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        host.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        host.setElevation(0f);
    }

    public static void styleButtonBackground(TextView btn, int bgColor, int textColor) {
        // A text colour of 0 means "derive it", so fully transparent black cannot be requested
        // explicitly.
        if (textColor == 0) textColor = contrastTextColor(bgColor);
        if (btn instanceof MaterialButton) {
            // MaterialButton keeps its own shape; only its tint is replaced.
            btn.setBackgroundTintList(ColorStateList.valueOf(bgColor));
        } else if (useRoundedButtons()) {
            // Rounded mode uses 16 dp corners and 2 dp elevation; square mode below uses no radius
            // and no elevation.
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(bgColor);
            bg.setCornerRadius(dpToPixels(16f, CalcTapeApp.getUiContext()));
            applyStroke(bg, bgColor, textColor);
            btn.setBackground(bg);
            btn.setElevation(dpToPixels(2f, CalcTapeApp.getUiContext()));
        } else {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(bgColor);
            bg.setCornerRadius(0f);
            applyStroke(bg, bgColor, textColor);
            btn.setBackground(bg);
            btn.setElevation(0f);
        }
        // In a light theme the disabled text is always translucent white; otherwise it keeps
        // textColor's RGB with alpha 0x66.
        int dimmedText = CalcTapeApp.isLightTheme()
                ? 0xCCFFFFFF : 0x66000000 | (textColor & 0x00FFFFFF);
        // The disabled state set is listed before the empty set because the first matching set
        // wins and the empty set matches every state.
        btn.setTextColor(new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{dimmedText, textColor}));
    }

    public static void applyStroke(GradientDrawable bg, int bgColor, int strokeColor) {
        // The outline setting takes precedence; without it, only rounded buttons in a light theme
        // get a 1 dp border made by brightening the background by 1.2 and capping each channel at
        // 255 (220 becomes 255).
        if (ThemeColors.outlinedButtons) {
            bg.setStroke(dpToPixels(1.5f, CalcTapeApp.getUiContext()), strokeColor);
        } else if (useRoundedButtons() && CalcTapeApp.isLightTheme()) {
            int w = dpToPixels(1f, CalcTapeApp.getUiContext());
            bg.setStroke(w, Color.argb(Color.alpha(bgColor),
                    Math.min(255, (int)(Color.red(bgColor) * 1.2f)),
                    Math.min(255, (int)(Color.green(bgColor) * 1.2f)),
                    Math.min(255, (int)(Color.blue(bgColor) * 1.2f))));
        }
    }

    public static boolean useRoundedButtons() {
        Context ctx = CalcTapeApp.getUiContext();
        // Defaults to rounded when the preference has never been set.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(ctx.getString(R.string.PREF_ROUND_BUTTONS_KEY), true);
    }

    /**
     * Sets the visual highlight state on a toolbar button.
     * In rounded mode: translucent overlay via foreground drawable, background level 0.
     * In square mode: level-list background (level 0/1).
     *
     * @param btn  the toolbar button
     * @param on   true to show highlighted (active), false for normal
     */
    public static void setButtonHighlight(Button btn, boolean on) {
        if (useRoundedButtons()) {
            if (on) {
                // The overlay is 0x33-alpha white in a light theme and black otherwise, inset 4 dp
                // left and right and 6 dp top and bottom.
                GradientDrawable overlay = new GradientDrawable();
                overlay.setColor(CalcTapeApp.isLightTheme() ? 0x33FFFFFF : 0x33000000);
                overlay.setCornerRadius(dpToPixels(12f, CalcTapeApp.getUiContext()));
                InsetDrawable fg = new InsetDrawable(overlay,
                        dpToPixels(4f, CalcTapeApp.getUiContext()), dpToPixels(6f, CalcTapeApp.getUiContext()),
                        dpToPixels(4f, CalcTapeApp.getUiContext()), dpToPixels(6f, CalcTapeApp.getUiContext()));
                btn.setForeground(fg);
            } else {
                btn.setForeground(null);
            }
            // The background level is reset so a level-list background never shows its highlight
            // frame in rounded mode.
            if (btn.getBackground() != null) btn.getBackground().setLevel(0);
        } else {
            btn.setForeground(null);
            // Square mode clears any leftover rounded overlay and uses background level 1 for the
            // highlight.
            if (btn.getBackground() != null) btn.getBackground().setLevel(on ? 1 : 0);
        }
    }

    public static void updateToolbarButtons(CalcTapeToolbar toolbar, KeyboardState state) {
        if (toolbar == null) return;
        Button backBtn = toolbar.findViewById(R.id.toolbar_btn_back);
        Button undoBtn = toolbar.findViewById(R.id.toolbar_btn_operator);
        View editorView = toolbar.getRootView().findViewById(R.id.editor);
        // The editor is found through the toolbar's root view; the method does nothing if either
        // button or the editor is missing.
        if (backBtn == null || undoBtn == null || !(editorView instanceof Editor)) return;
        Editor editor = (Editor) editorView;

        boolean showAlt = false;
        // The alternate button is shown only when the state says the system keyboard is up and the
        // IME inset is really visible.
        if (state == KeyboardState.SYSTEM_KEYBOARD_VISIBLE) {
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(editor);
            showAlt = insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
        }
        // The literal-operator mode is disarmed whenever its button is hidden, so it cannot stay
        // armed with no visible control.
        if (!showAlt && editor.literalOperatorArmed) {
            editor.setLiteralOperatorArmed(false);
        }
        backBtn.setVisibility(showAlt ? View.GONE : View.VISIBLE);
        undoBtn.setVisibility(showAlt ? View.VISIBLE : View.GONE);
        setButtonHighlight(undoBtn, editor.literalOperatorArmed);
    }

    public static void updateToolbarForKeyboard(CalcTapeToolbar toolbar, KeyboardState state) {
        Button switchBtn = toolbar.findViewById(R.id.toolbar_btn_switch);
        Button backBtn = toolbar.findViewById(R.id.toolbar_btn_back);
        Button iconBtn = toolbar.findViewById(R.id.toolbar_btn_icon);

        if (switchBtn != null) {
            // Label: the visible custom keyboard, otherwise the last active segment
            switch (state) {
                case KEYBOARD_K1_VISIBLE:
                    switchBtn.setText("K1");
                    break;
                case KEYBOARD_K2_VISIBLE:
                    switchBtn.setText("K2");
                    break;
                case KEYBOARD_NAV_VISIBLE:
                    switchBtn.setText("Nav");
                    break;
                default:
                    // loadActiveSegment also overwrites the static activeSegment from preferences;
                    // any stored value other than K2 or NAV shows as K1.
                    String seg = KeyboardHelper.loadActiveSegment();
                    switchBtn.setText(seg.equals("K2") ? "K2" : seg.equals("NAV") ? "Nav" : "K1");
                    break;
            }
            boolean isCustom = state == KeyboardState.KEYBOARD_K1_VISIBLE
                    || state == KeyboardState.KEYBOARD_K2_VISIBLE
                    || state == KeyboardState.KEYBOARD_NAV_VISIBLE;
            // The switch button is highlighted only while one of the three custom keyboards is
            // showing.
            setButtonHighlight(switchBtn, isCustom);
        }
        if (backBtn != null) {
            // Highlight when the system keyboard is visible
            setButtonHighlight(backBtn, state == KeyboardState.SYSTEM_KEYBOARD_VISIBLE);
        }
        // Icon glyph depends on whether any keyboard is visible
        if (iconBtn != null) {
            iconBtn.setText(state == KeyboardState.NO_KEYBOARD_VISIBLE ? "\uE312" : "\uE31A");
        }
        // Runs last so the back/alternate visibility and the armed highlight match the new state.
        updateToolbarButtons(toolbar, state);
    }

    /** Sets the toolbar title text and toggles the overflow button. */
    public static void setToolbarTitle(CalcTapeToolbar toolbar, String title) {
        if (toolbar == null) return;
        TextView titleView = toolbar.findViewById(R.id.toolbar_caption);
        titleView.setText(title);
    	View overflow = toolbar.findViewById(R.id.toolbar_btn_settings);
        if (overflow != null) {
            // The overflow button is enabled only for a non-blank title and is dimmed to 30%
            // opacity otherwise.
            boolean hasCaption = title != null && !title.trim().isEmpty();
            overflow.setEnabled(hasCaption);
            overflow.setAlpha(hasCaption ? 1f : 0.3f);
        }
    }
    public static boolean isSpecialButton(CalcTapeButton btn) {
        if (btn == null) return false;
        String id = btn.getId();
        // The IDs here must match the set resetSystemButton checks, because those are the buttons
        // that have their own reset logic.
        return "+TAX".equals(id) || "-TAX".equals(id) || "+TAX2".equals(id) || "-TAX2".equals(id)
                || btn.getActionType() == CalcTapeButtonActionType.BAT_ACTION_EXPLAIN_USER_BUTTON;
    }

    public static void applyTypeface(ViewGroup root, Typeface tf) {
        // Walks the tree depth first; TextView subclasses such as buttons get the typeface, and
        // other groups are recursed into.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(tf);
            } else if (child instanceof ViewGroup) {
                applyTypeface((ViewGroup) child, tf);
            }
        }
    }

    public static void deleteUserButton(CalcTapeButton buttonToReset) {
        try {
            File outputFile = new File(AppStorage.getUserButtonsDir() + "/" + buttonToReset.getId() + ".btn");
            // The result of delete is ignored, so a missing file is not an error.
            outputFile.delete();
        } catch (Exception e) {
            CommonUtils.logErrorWithThrowable("Removing Userbutton failed", e);
        }
    }

    public static void resetSystemButton(Context context, CalcTapeButton buttonToReset) {
        if (null != buttonToReset) {
            // The stored override file is deleted first; the code below then restores defaults in
            // memory only for the special buttons, and others just lose their file.
            deleteUserButton(buttonToReset);
            try {
                String id = buttonToReset.getId();
                if ("+TAX".equals(id) || "-TAX".equals(id) || "+TAX2".equals(id) || "-TAX2".equals(id)) {
                    // Tax defaults are derived from the upper-cased country code.
                    CalcTapeButtons.applyTaxDataForButton(id, getCountryCode().toUpperCase());
                } else if (buttonToReset.getActionType() == CalcTapeButtonActionType.BAT_ACTION_EXPLAIN_USER_BUTTON) {
                    buttonToReset.setCaption(context.getString(R.string.STR_SPECIAL_USER));
                    // The explain button's text is filled in with the locale's decimal and
                    // grouping separators.
                    buttonToReset.setInsertionText(
                            context.getString(R.string.STR_SPECIAL_USER_INFO, context.getString(R.string.app_name)),
                            getDecimalSeparator2(),
                            ((DecimalFormat) NumberFormat.getNumberInstance(java.util.Locale.getDefault())).getDecimalFormatSymbols().getGroupingSeparator());
                }
            } catch (Exception e) {
                CommonUtils.logErrorWithThrowable("Resetting SysUserButton to defaults failed", e);
            }
        }
    }

    public static void loadUserButtons() {
        // Layouts are loaded before the button files are scanned.
        loadKeyboards();
        try {
            File path = AppStorage.getUserButtonsDir();
            File[] files = path.listFiles();

            if (null != files) {
                for (int i = 0; i < files.length; i++) {
                    // As in loadKeyboards, one failing file ends the scan for the rest.
                    try (InputStream inputStream = new FileInputStream(path + "/" + files[i].getName())) {
                        CalcTapeButtons.addFromFile(inputStream, files[i].toString());
                    }
                }
            } 
       } catch (Exception e) {
           CommonUtils.logErrorWithThrowable("Exception while loading UserButtons:" + e.getMessage(), e);
       }
    }

    public static String getKeyboardCaption(String segment) {
        String kbdId = getKeyboardIdForSegment(segment);
        if (kbdId != null) {
            CalcTapeKeyboardLayout kbd = CalcTapeKeyboardLayouts.getLayoutById(kbdId);
            if (kbd != null) {
                String caption = kbd.getCaption();
                if (caption != null) {
                    // Strip prefix before ": " only if within first 4 chars
                    int sep = caption.indexOf(": ");
                    // A prefix is stripped only when ": " starts within the first 5 characters:
                    // "K1: Memory" has the separator at 2 and becomes "Memory", while "Memory: x"
                    // has it at 6 and is kept as is.
                    if (sep >= 0 && sep <= 4) caption = caption.substring(sep + 2);
                    return caption;
                }
            }
        }
        return "";
    }

    public static String getKeyboardIdForSegment(String segment) {
        if (activeKeyboards.size() == 0) loadKeyboards();
        return activeKeyboards.get(segment);
    }

    public static String getKeyboardTag(String segment) {
        String kbdId = getKeyboardIdForSegment(segment);
        if (kbdId != null) {
            CalcTapeKeyboardLayout kbd = CalcTapeKeyboardLayouts.getLayoutById(kbdId);
            if (kbd != null)
                return kbd.isSystemLayout() ? "[SYS] " : "[USR] ";
        }
        return "";
    }

    public static String nextSegment(String current, boolean forward) {
        if (forward) {
            // Forward cycles K1 → K2 → NAV → K1 and backward cycles K1 → NAV → K2 → K1; an unknown
            // or empty segment goes to K1 in both directions.
            switch (current) {
                case "K1": return "K2";
                case "K2": return "NAV";
                default: return "K1";
            }
        } else {
            switch (current) {
                case "K1": return "NAV";
                case "NAV": return "K2";
                default: return "K1";
            }
        }
    }

    public static void switchKeyboard(Editor editor, String segment, KeyboardState state, String fallbackId) {
        // Requesting the state already shown does nothing and does not change the segment.
        if (editor.getKeyboardState() == state) return;
        KeyboardHelper.setActiveSegment(segment);
        // If the segment has no stored layout or its ID is not in the registry, the fallback
        // layout is stored for this segment.
        if (CalcTapeKeyboardLayouts.getLayoutById(KeyboardHelper.getActiveKeyboardId()) == null) {
            KeyboardHelper.saveActiveKeyboard(CalcTapeKeyboardLayouts.getLayoutById(fallbackId));
        }
        if (editor.getKeyboardState() == KeyboardState.SYSTEM_KEYBOARD_VISIBLE) {
            // The follow-up step is posted before the system keyboard is hidden, so it runs 50 ms
            // later, after the hide request.
            editor.postDelayed(new DeferredAction(editor, state, (byte) 4), 50);
            editor.hideSystemKeyboard();
        } else {
            // Set the state before showing the keyboard
            editor.setLastVisibleKeyboard(state);
            // States other than the three custom keyboards only record the last visible state and
            // show nothing.
            switch (state) {
                case KEYBOARD_K1_VISIBLE: editor.showKeyboardK1(); break;
                case KEYBOARD_K2_VISIBLE: editor.showKeyboardK2(); break;
                case KEYBOARD_NAV_VISIBLE: editor.showKeyboardNav(); break;
            }
        }
    }

    // ─── Generate snapshots off-screen, one segment after the other ───
    public static void generateSnapshot(Editor editor, FrameLayout keyboardLayer,
                                          String[] segments, String[] keyboardIds,
                                          int index, String originalSegment,
                                          CalcTapeKeyboardView originalView) {
        // The recursion ends here, and only here is the caller's segment and view put back; until
        // then both statics hold the segment being rendered.
        if (index >= segments.length) {
            // All done — restore original active segment and view
            KeyboardHelper.activeSegment = originalSegment;
            if (null != originalView) KeyboardHelper.currentKeyboardView = originalView;
            generatingSnapshot = false;
            return;
        }

        String segment = segments[index];
        // The segment on screen and segments already pending are skipped.
        if (segment.equals(originalSegment) || pendingSnapshots.containsKey(segment)) {
            generateSnapshot(editor, keyboardLayer, segments, keyboardIds, index + 1,
                    originalSegment, originalView);
            return;
        }

        try {
            KeyboardHelper.activeSegment = segment;
            String savedId = KeyboardHelper.getKeyboardIdForSegment(segment);
            // The layout stored for the segment wins; keyboardIds supplies the default at the same
            // index, so it must be at least as long as segments.
            CalcTapeKeyboardLayout kbd = CalcTapeKeyboardLayouts.getLayoutById(savedId != null ? savedId : keyboardIds[index]);
            if (kbd == null) kbd = CalcTapeKeyboardLayouts.getLayoutById(keyboardIds[index]);
            if (kbd == null) {
                // Skip this segment
                generateSnapshot(editor, keyboardLayer, segments, keyboardIds, index + 1,
                        originalSegment, originalView);
                return;
            }
            KeyboardHelper.currentKeyboardView = kbd.getDefaultView();

            Keyboard keyboard = new Keyboard(editor.getContext(), null);
            keyboard.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The keyboard is added invisible at index 0 so it lays out and draws behind the
            // layer's other children without being seen.
            keyboardLayer.addView(keyboard, 0, params);

            // The pre-draw listener and the 500 ms fallback below get the same one-element flag.
            final boolean[] done = {false};
            final KeyboardSnapshotStep continueNext =
                    new KeyboardSnapshotStep(done, keyboard, segment, keyboardLayer, editor, segments, keyboardIds, index, originalSegment, originalView);

            keyboard.getViewTreeObserver().addOnPreDrawListener(
                new PreDrawListener(done, keyboard, continueNext, (byte) 0));

            // Safety — in case no pre-draw pass happens within 500ms
            keyboard.postDelayed(new DeferredAction(done, continueNext, (byte) 3), 500);

        } catch (Exception e) {
            // A failure is logged and the recursion moves on to the next segment rather than
            // stopping.
            CommonUtils.logErrorWithThrowable("Snapshot generation failed for " + segment, e);
            // Skip to next
            generateSnapshot(editor, keyboardLayer, segments, keyboardIds, index + 1,
                    originalSegment, originalView);
        }
    }

    /** Counts which calculator keyboard segment the user opens. */
    public static void logKeyboard(String segment) {
        // The event name is the segment appended to "keyboard_", for example "keyboard_K1".
        Analytics.getInstance().logEvent("keyboard_" + segment);
    }

    public static String getLanguageCode() {
        LocaleListCompat locales = AppCompatDelegate.getApplicationLocales();
        // Per-app locales come first; with none set, the default locale's language is used.
        if (locales.isEmpty() || locales.get(0) == null) {
            return java.util.Locale.getDefault().getLanguage();
        } else {
            return locales.get(0).getLanguage();
        }
    }

    public static String getErrorText(CalcTapeErrorType error) {
        String ret;

        if (null == error) ret = "";   // empty string on NULL, do not crash here
        else {
            try {
                String langcode = getLanguageCode();
                // Throwable is caught so that errors from the native call, not only exceptions,
                // still produce an empty string.
                ret = CalcTapeLib.getErrorText(error, langcode);    // might be ""
            } catch (Throwable t) {
                ret = "";   // empty string on problem, do not crash JNI here
            }
        }

        return ret;
    }
}
