/*
 * Static helpers shared by the app's screens: colour maths (sRGB linearisation, L* to ARGB, a
 * luminance test, alpha compositing), theme colour lookups, toast and grid builders, editor
 * insertions of assignments, and file-name sanitising, validation and numbering. The file-name
 * helpers call the native CalcTapeFileName first and fall back to Java rules when it throws; every
 * fallback uses the length from getMaxFileNameLength. resolveColorOr builds on resolveColorOrNull,
 * which builds on resolveColor. The toast field is shared mutable state, so showToast can cancel
 * the previous toast before showing a new one. Subclasses implement the abstract host callbacks
 * and may keep the empty or false defaults of the others.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.appbar.AppBarLayout;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.jni.CalcTapeFileName;
import de.welvelia.calctape.jni.CalcTapeLib;
import de.welvelia.calctape.jni.CalcTapeLineType;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class ColorUtilsBase {
    /**
     * Boxed, so it starts as null rather than false until something assigns it.
     */
    public static Boolean refreshInProgress;



    public static final int[] stateListAnimatorAttrs = {android.R.attr.stateListAnimator};

    /**
     * Last toast built by showToast; kept so the next call can cancel it before showing its own.
     */
    public static Toast toast;

    public static Runnable pendingRunnable;
    public static final float[][] cam16Matrix = {
        {0.401288f, 0.650173f, -0.051461f},
        {-0.250268f, 1.204414f, 0.045854f},
        {-0.002079f, 0.048952f, 0.953127f}
    };
    public static final float[][] cam16InverseMatrix = {
        {1.8620678f, -1.0112547f, 0.14918678f},
        {0.38752654f, 0.62144744f, -0.00897398f},
        {-0.0158415f, -0.03412294f, 1.0499644f}
    };
    public static final float[] whitePoint = {95.047f, 100.0f, 108.883f};
    public static final float[][] srgbToXyzMatrix = {
        {0.41233894f, 0.35762063f, 0.18051042f},
        {0.2126f, 0.7152f, 0.0722f},
        {0.01932141f, 0.11916382f, 0.9503448f}
    };

    public abstract boolean onKeyAction(int action, KeyEvent event);

    public boolean consumeKeyEvent(KeyEvent event) { return false; }

    public void onEnter() {}

    public void onExit() {}

    public boolean canGoBack() { return false; }

    public abstract void setBackgroundColorDrawable(ColorDrawable drawable);

    public void onWindowFocus(boolean hasFocus) {}

    public abstract void setNavigationVisible(boolean visible);

    public abstract void setSize(int width, int height);

    public abstract void setCustomViewVisible(boolean visible);

    public abstract void setTitleElevation(float elevation);

    public abstract void setDisplayOptions(int options);

    public abstract void setLogoDrawable(Drawable logo);

    public void onCreateMenu() {}

    public void onCollapsedChanged(boolean collapsed) {}

    public abstract void setIconResource(int resId);

    public abstract void setSubtitleText(CharSequence subtitle);

    public abstract void setTitleText(CharSequence title);

    public boolean isEnabledState() { return false; }

    public abstract boolean isActive();


    public abstract long getAnimationDuration();

    public abstract void setExpanded(boolean expanded);

    public abstract int getItemCount();

    public abstract int addViewWithMargins(View view, ViewGroup.MarginLayoutParams params);

    public abstract Context getHostContext();

    public abstract CharSequence getHostTitle();

    public abstract int getHostHeight();

    public abstract ViewPropertyAnimator animateView(View view, int duration);

    public boolean isRefreshing() { return false; }

    /**
     * True for any input type other than 0 (InputType.TYPE_NULL), so false only for a field that
     * takes no text input.
     */
    public static boolean hasInputType(EditText editText) {
        return editText.getInputType() != 0;
    }

    /**
     * Scales the background's alpha by alpha, then composites that scaled colour in front of
     * color, since compositeColors takes the foreground first. Example: opaque black with alpha
     * 0.5 becomes alpha 128 black laid over color, roughly halving its brightness.
     */
    public static int compositeColor(int color, float alpha, int background) {
        int alphaAdjusted = ColorUtils.setAlphaComponent(background,
            Math.round((float) Color.alpha(background) * alpha));
        return ColorUtils.compositeColors(alphaAdjusted, color);
    }

    /**
     * Inverse sRGB transfer curve for one 0–255 channel, scaled to 0–100. Example: 255 gives 100,
     * and 10 gives 10/255/12.92×100 ≈ 0.304 on the linear segment.
     */
    public static float srgbChannelToLinear(int i) {
        float f = i / 255.0f;
        return (f <= 0.04045f ? f / 12.92f : (float) Math.pow((f + 0.055f) / 1.055f, 2.4f)) * 100.0f;
    }

    /**
     * The list is immutable and fixed at one element.
     */
    public static <T> List<T> singletonListOf(T element) {
        List<T> list = Collections.singletonList(element);
        return list;
    }

    /**
     * Alternates the characters of the two strings, starting with str1. Example: "ace" and "bd"
     * give "abcde". str1 must be as long as str2 or exactly one longer.
     */
    public static String interleaveStrings(String str1, String str2) {
        int diff = str1.length() - str2.length();
        // Any other length difference goes to ThrowHelper; the null return is reached only if that
        // call returns.
        if (diff < 0 || diff > 1) {
            ThrowHelper.throwIllegalArgument("Invalid input received");
            return null;
        }

        int length = str1.length();
        int totalLength = str2.length() + length;
        StringBuilder resultBuilder = new StringBuilder(totalLength);

        int index = 0;
        while (true) {
            if (index >= str1.length()) {
                break;
            }

            char c1 = str1.charAt(index);
            resultBuilder.append(c1);
            int cmp = str2.length();
            // When str1 is one longer, its last character has no partner and is appended alone.
            if (cmp > index) {
                char c2 = str2.charAt(index);
                resultBuilder.append(c2);
            }
            index++;
        }

        return resultBuilder.toString();
    }

    /**
     * If the attribute pointed at a colour resource, that resource is read through getColor;
     * otherwise data already holds the colour value itself.
     */
    public static int resolveColor(Context context, TypedValue typedValue) {
        int resId = typedValue.resourceId;
        if (resId != 0) {
            return context.getColor(resId);
        }
        return typedValue.data;
    }

    /**
     * Uses the localised untitled text as the fallback name for both the native path and the Java
     * path.
     */
    public static String sanitizeFileName(CalcTapeActivity calcTapeActivity, String name) {
        String untitled = calcTapeActivity.getString(R.string.fileDialogUntitled);
        // Catching Throwable rather than Exception also covers errors raised by the native call.
        try {
            return CalcTapeFileName.sanitize(name, untitled);
        } catch (Throwable t) {
            t.toString();
            // Java fallback: a null or blank name becomes the untitled text; otherwise the name is
            // trimmed and cut to the maximum length. Example: with a limit of 120, a 130-character
            // name keeps its first 120 characters.
            String safeName = (name == null || name.trim().isEmpty()) ? untitled : name.trim();
            return safeName.length() > getMaxFileNameLength() ? safeName.substring(0, getMaxFileNameLength()) : safeName;
        }
    }

    /**
     * Gives the app bar an elevation animator keyed on its lift state, using the animation
     * duration from resources.
     */
    public static void setElevationStates(AppBarLayout appBarLayout, float elevation) {
        int duration = appBarLayout.getResources().getInteger(R.integer.headerElevation_animationDuration);
        StateListAnimator sla = new StateListAnimator();
        // A StateListAnimator uses the first state set that matches, so this order matters.
        // Enabled, liftable and not lifted (the minus sign requires the state to be absent)
        // animates to 0; any other enabled state animates to the given elevation; the empty set
        // matches everything left, which means disabled, and drops to 0 at once.
        sla.addState(new int[]{android.R.attr.state_enabled, R.attr.state_liftable, -R.attr.state_lifted},
                ObjectAnimator.ofFloat(appBarLayout, "elevation", 0.0f).setDuration((long) duration));
        sla.addState(new int[]{android.R.attr.state_enabled},
                ObjectAnimator.ofFloat(appBarLayout, "elevation", elevation).setDuration((long) duration));
        sla.addState(new int[]{}, ObjectAnimator.ofFloat(appBarLayout, "elevation", 0.0f).setDuration(0L));
        appBarLayout.setStateListAnimator(sla);
    }

    /**
     * Shows a long toast near the top with a rounded background in bgColorRes, a 2 dp outline, and
     * bold text in a colour chosen for contrast with that background.
     */
    public static void showToast(final int bgColorRes, final String message) {
        final Context context = CalcTapeApp.getUiContext();
        // Cancelling the previous toast stops quick repeated calls from queueing one toast after
        // another.
        if (toast != null) {
            toast.cancel();
        }
        final float radius = KeyboardHelper.dpToPixels(16.0f, context);
        GradientDrawable gradient = new GradientDrawable();
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setColor(context.getColor(bgColorRes));
        gradient.setCornerRadius(radius);
        gradient.setStroke(
            KeyboardHelper.dpToPixels(2.0f, context),
            context.getColor(R.color.midnight_green)
        );
        int padH = KeyboardHelper.dpToPixels(20.0f, context);
        int padV = KeyboardHelper.dpToPixels(10.0f, context);
        int textColor = KeyboardHelper.contrastTextColor(context.getColor(bgColorRes));
        // From API 30, a text toast made by makeText offers no view to style, so a custom
        // FrameLayout view is built instead. Older versions style the view that makeText returns.
        if (Build.VERSION.SDK_INT >= 30) {
            FrameLayout frame = new FrameLayout(context);
            frame.setBackground(gradient);
            frame.setOutlineProvider(new RoundOutlineProvider(radius));
            frame.setElevation(KeyboardHelper.dpToPixels(8.0f, frame.getContext()));
            TextView textView = new TextView(context);
            textView.setText(message);
            textView.setTextColor(textColor);
            textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.toastTextSize));
            textView.setTypeface(null, Typeface.BOLD);
            // -2 is WRAP_CONTENT, so the margins act as the inner padding around the text.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            params.setMargins(padH, padV, padH, padV);
            frame.addView(textView, params);
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(frame);
        } else {
            Toast t = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast = t;
            View view = t.getView();
            // getView may return null; the toast is then shown with the default look.
            if (view != null) {
                view.setBackground(gradient);
                view.setPadding(padH, padV, padH, padV);
                view.setOutlineProvider(new RoundOutlineProvider(radius));
                view.setElevation(KeyboardHelper.dpToPixels(8.0f, view.getContext()));
                TextView tv = view.findViewById(android.R.id.message);
                if (tv != null) {
                    tv.setTextColor(textColor);
                    tv.setTypeface(null, Typeface.BOLD);
                }
            }
        }
        // The offset of 50 is in pixels below the top edge, whichever branch built the toast.
        toast.setGravity(android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.TOP, 0, 50);
        toast.show();
    }

    /**
     * Multiplies the colour's alpha by alpha/255 using integer division. Example: colour alpha 200
     * with alpha 128 gives 200×128/255 = 100.
     */
    public static int scaleAlpha(int color, int alpha) {
        int scaledAlpha = Color.alpha(color) * alpha / 255;
        return ColorUtils.setAlphaComponent(color, scaledAlpha);
    }

    /**
     * Counts the UTF-8 bytes of the code points in [start, end), with start clamped to 0 and end
     * to the text length. Example: "aé€" gives 1+2+3 = 6 bytes. An empty or inverted range gives
     * 0.
     */
    public static int utf8Length(Spanned spanned, int start, int end) {
        int limit = Math.min(end, spanned.length());
        int utf8Len = 0;
        int current = Math.max(0, start);

        while (true) {
            while (current < limit) {

                int cp = Character.codePointAt(spanned, current);
                int charCount = Character.charCount(cp);
                // Stepping by charCount counts a surrogate pair once, as one 4-byte code point,
                // instead of as two characters.
                current += charCount;

                if (cp < 128) {
                    utf8Len = utf8Len + 1;
                } else if (cp < 2048) {
                    utf8Len = utf8Len + 2;
                } else if (cp < 65536) {
                    utf8Len = utf8Len + 3;
                } else {
                    utf8Len = utf8Len + 4;
                }
            }
            return utf8Len;
        }
    }

    /**
     * Returns null if the name is acceptable, otherwise a localised error message. The name is
     * trimmed, and null is treated as empty.
     */
    public static String validateFileName(Context context, String trimmed) {
        if (trimmed == null) {
            trimmed = "";
        } else {
            trimmed = trimmed.trim();
        }
        // A name containing ".." is refused before the native check runs.
        if (!trimmed.isEmpty() && trimmed.contains("..")) {
            return context.getString(R.string.file_name_dots);
        }
        String errorText;
        boolean empty;
        try {
            int check = CalcTapeFileName.check(trimmed);
            // A native code of 0 means the name is valid. Any other code is turned into text in
            // the app's language, and the generic invalid message is used if that text is empty.
            if (check == 0) {
                return null;
            }
            errorText = CalcTapeFileName.getErrorText(check, KeyboardHelper.getLanguageCode());
            empty = errorText.isEmpty();
        } catch (Throwable throwable) {
            throwable.toString();
            // If the native check throws, only emptiness and length are tested. Example: with the
            // 120 fallback limit, a 121-character name is reported invalid and a 5-character name
            // passes.
            return trimmed.isEmpty() || trimmed.length() > getMaxFileNameLength()
                ? context.getString(R.string.file_name_invalid)
                : null;
        }
        return empty ? context.getString(R.string.file_name_invalid) : errorText;
    }

    /**
     * Builds a numbered variant of a name natively. If that throws, the fallback turns "Tape" with
     * index 2 into "Tape (2)".
     */
    public static String withIndexSuffix(String baseName, int index) {
        try {
            return CalcTapeFileName.withIndex(baseName, index);
        } catch (Throwable throwable) {
            StringBuilder builder = new StringBuilder();
            builder.append(baseName);
            builder.append(" (");
            builder.append(index);
            builder.append(")");
            return builder.toString();
        }
    }

    /**
     * Builds a choice grid backed by ThemeAdapter, which also gets the allowed themes from
     * AppSettings. Item clicks pass through ItemClickListener, which holds both the adapter and
     * the callback.
     */
    public static GridView createChoiceGrid(Context context, String[] labels, CharSequence[] descriptions,
            int selectedIndex, boolean showSelection, final ChoiceCallback callback) {

        int px8 = dpToPx(context, 8);
        int px132 = dpToPx(context, 132);

        int columnWidthPx = px132;
        int paddingPx = px8;
        int spacingPx = px8;

        GridView gridView = new GridView(context);

        // -1 is AUTO_FIT and stretch mode 2 is STRETCH_COLUMN_WIDTH: as many 132 dp columns as fit
        // are laid out, and the spare width is spread across them.
        gridView.setNumColumns(-1);
        gridView.setColumnWidth(columnWidthPx);
        gridView.setStretchMode(2);
        gridView.setVerticalSpacing(spacingPx);
        gridView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        gridView.setClipToPadding(false);
        gridView.setSelector(android.R.color.transparent);

        ThemeAdapter adapter = new ThemeAdapter(context, labels, descriptions, selectedIndex, showSelection, AppSettings.getAllowedThemes());
        gridView.setAdapter(adapter);

        ItemClickListener listener = new ItemClickListener(adapter, callback);

        gridView.setOnItemClickListener(listener);
        return gridView;
    }

    /**
     * The language grid of the language popup: the names in 132 dp columns with the current one
     * marked; a tap hands the position to the listener. The rows take the activity theme's text
     * colours, which already follow dark.
     */
    public static GridView createLanguageGrid(Context context, String[] codes, String[] names,
            int selectedIndex, boolean dark, LanguageClickListener listener) {
        GridView gridView = new GridView(context);
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setColumnWidth(dpToPx(context, 132));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        int px8 = dpToPx(context, 8);
        gridView.setVerticalSpacing(px8);
        gridView.setPadding(px8, px8, px8, px8);
        gridView.setClipToPadding(false);
        // Single choice mode is what lets setItemChecked mark the current row; the activated row
        // layout shows that mark.
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        gridView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_activated_1, names));
        // A negative index leaves every row unchecked.
        if (selectedIndex >= 0) gridView.setItemChecked(selectedIndex, true);
        gridView.setOnItemClickListener(listener);
        return gridView;
    }

    /**
     * Cube of the constant, times 100: about 0.18419 × 100 ≈ 18.42.
     */
    public static float epsilonCube() {
        return (float) Math.pow(0.5689655172413793, 3.0) * 100.0f;
    }

    /**
     * ZigZag decoding: even inputs map to non-negative values and odd inputs to negative ones.
     * Example: 0→0, 1→-1, 2→1, 3→-2. The unsigned shift stops large inputs from sign-extending.
     */
    public static int decodeZigZag(int i) {
        return -(i & 1) ^ (i >>> 1);
    }

    /**
     * Rounds to the nearest pixel. Example: 8 dp at density 2.75 gives 22 px.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    public static int resolveColorOr(Context context, int attr, int fallback) {
        Integer resolved = resolveColorOrNull(context, attr);
        return resolved != null ? resolved : fallback;
    }

    /**
     * Returns null when ViewUtils.resolveAttribute finds no value in the context's theme;
     * resolveColorOr then substitutes its fallback.
     */
    public static Integer resolveColorOrNull(Context context, int attr) {
        Resources.Theme theme = context.getTheme();
        TypedValue resolved = ViewUtils.resolveAttribute(theme, attr);
        if (resolved != null) {
            return resolveColor(context, resolved);
        }
        return null;
    }

    /**
     * Uses the native limit, or 120 if the native call throws.
     */
    public static int getMaxFileNameLength() {
        try {
            return CalcTapeFileName.getMaxLength();
        } catch (Throwable throwable) {
            throwable.toString();
            return 120;
        }
    }

    /**
     * On a line that is not a variable definition, appends " = " and the name at the line's end.
     * On a definition line, it adds a blank line and then "name = 1" after it, and the caret is
     * stepped back before the trailing newline.
     */
    public static void insertVarAssignment(Editor editor, CalcTapeLib calcTapeLib, int lineIndex, String variableName) {
        CalcTapeLineType lineType = calcTapeLib.getLineType(lineIndex);
        if (lineType != CalcTapeLineType.LT_VarDef) {
            int lineEndOffset = editor.getLineEndOffset(lineIndex);
            // A negative end offset is treated as no such line, and nothing is changed.
            if (lineEndOffset < 0) {
                return;
            }
            editor.setSelection(lineEndOffset);
            editor.insertText(" = ".concat(variableName));
            return;
        }

        int lineEndOffset = editor.getLineEndOffset(lineIndex);
        if (lineEndOffset < 0) {
            return;
        }
        editor.setSelection(lineEndOffset);

        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append("\n");
        bodyBuilder.append("\n");
        bodyBuilder.append(variableName);
        bodyBuilder.append(" = 1");
        bodyBuilder.append("\n");
        String body = bodyBuilder.toString();

        editor.insertText(body);
        // Stepping back one character from the selection start puts the caret before the final
        // newline, provided insertText left it after the inserted text.
        int selectionStart = editor.getSelectionStart();
        if (selectionStart > 0) {
            editor.setSelection(selectionStart - 1);
        }
    }

    /**
     * Maps the single-bit values 1, 2, 4 … 512 to their bit position 0 to 9. Example: 16 gives 4.
     * Any other value, including a combination such as 3, goes to ThrowHelper.
     */
    public static int typeToIndex(int type) {
        switch (type) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 4:
                return 2;
            case 8:
                return 3;
            case 16:
                return 4;
            case 32:
                return 5;
            case 64:
                return 6;
            case 128:
                return 7;
            case 256:
                return 8;
            case 512:
                return 9;
            default:
                ThrowHelper.throwIllegalArgument(StringUtils.concat(type, "type needs to be >= FIRST and <= LAST, type="));
                return 0;
        }
    }

    /**
     * Inserts an assignment of 1 to variableName after the given line. If the next line is a
     * number line, one more newline is added and the caret is moved back before it.
     */
    public static void insertLineAssignment(Editor editor, int lineIndex, String variableName) {
        int lineEndOffset = editor.getLineEndOffset(lineIndex);
        if (lineEndOffset < 0) {
            return;
        }
        editor.setSelection(lineEndOffset);

        CalcTapeLib calcPad = editor.getCalcPad();
        int nextLine = lineIndex + 1;
        // The bounds check comes first, so getLineType is never asked for a line past the last
        // one.
        boolean nextLineIsNumber = nextLine < calcPad.getLineCount()
            && calcPad.getLineType(nextLine) == CalcTapeLineType.LT_Number;

        String inserted = StringUtils.joinToBuilder("\n", variableName, " = 1")
            .append(nextLineIsNumber ? "\n" : "").toString();

        editor.insertText(inserted);
        int selection = editor.getSelectionStart();
        if (nextLineIsNumber && selection > 0) {
            editor.setSelection(selection - 1);
        }
    }

    /**
     * Converts lightness L* to an opaque ARGB colour through XYZ. Below 1 gives opaque black
     * (-16777216), and above 99 gives opaque white (-1).
     */
    public static int lstarToArgb(float fValue) {
        if ((double) fValue < 1.0d) {
            return -16777216;
        }
        if ((double) fValue > 99.0d) {
            return -1;
        }

        // fY is the Lab f value for this L*. Y uses its cube above L* 8 and the linear form at or
        // below it. Example: L* 50 gives fY ≈ 0.569 and Y ≈ 18.42.
        float fY = (fValue + 16.0f) / 116.0f;
        float fY3 = (double) fValue > 8.0d ? fY * fY * fY : fValue / 903.2963f;
        float cubeFY = fY * fY * fY;
        // X and Z reuse fY, the same as taking a and b to be zero, so the result is always a grey.
        float des = (cubeFY > 0.008856452f) ? cubeFY : ((fY * 116.0f) - 16.0f) / 903.2963f;
        float zN = (cubeFY > 0.008856452f) ? cubeFY : ((fY * 116.0f) - 16.0f) / 903.2963f;

        float x = des * whitePoint[0];
        float y = fY3 * whitePoint[1];
        float z = zN * whitePoint[2];

        return ColorUtils.XYZToColor(x, y, z);
    }

    /** Per-thread scratch array for the XYZ conversion of isLightColor. */
    private static final ThreadLocal<double[]> tempArray = new ThreadLocal<>();

    // True when the color's relative luminance (Y) is above 50%
    public static boolean isLightColor(int color) {
        // 0 (transparent black) returns false without any conversion.
        if (color == 0) {
            return false;
        }
        double[] xyz = tempArray.get();
        if (xyz == null) {
            xyz = new double[3];
            tempArray.set(xyz);
        }
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        if (xyz.length != 3) {
            ThrowHelper.throwIllegalArgument("outXyz must have a length of 3.");
            return false;
        }

        // Each channel is linearised with the sRGB curve and combined using the sRGB-to-XYZ rows.
        // Only the Y row decides the result.
        double lR = red / 255.0;
        double lR2 = lR < 0.04045d ? lR / 12.92d : Math.pow((lR + 0.055d) / 1.055d, 2.4d);
        double lG = green / 255.0;
        double lG2 = lG < 0.04045d ? lG / 12.92d : Math.pow((lG + 0.055d) / 1.055d, 2.4d);
        double lB = blue / 255.0;
        double lB2 = lB < 0.04045d ? lB / 12.92d : Math.pow((lB + 0.055d) / 1.055d, 2.4d);

        xyz[0] = ((0.1805d * lB2) + ((0.3576d * lG2) + (0.4124d * lR2))) * 100.0d;
        xyz[1] = ((0.0722d * lB2) + ((0.7152d * lG2) + (0.2126d * lR2))) * 100.0d;
        xyz[2] = ((lB2 * 0.9505d) + ((lG2 * 0.1192d) + (lR2 * 0.0193d))) * 100.0d;

        // Example: mid grey 0x808080 linearises to about 0.216 per channel, so Y ≈ 21.6 and the
        // colour counts as dark.
        return xyz[1] / 100.0d > 0.5d;
    }
}
