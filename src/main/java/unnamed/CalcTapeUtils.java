/*
 * Static helpers for a calculator tape app. They turn the native library's style and markup runs
 * into Android text spans, build icon labels, find views in a toolbar, reflow text for previews,
 * write length-prefixed fields into a Parcel, read little-endian numbers, check arguments and do
 * simple formatting. Styling starts in applyTextStyles (one range of an Editable) or
 * buildStyledText (the whole tape). Both read (style, length) pairs from CalcTapeLib, pass each
 * run to applyStyleSpan, and then lay markup runs over it through applyStyleRuns. applyTextStyles
 * first calls removeSpansInRange, so styling the same range again does not stack spans. Each
 * Parcel writer brackets its payload with beginHeader and finishHeader, and the static charBuffer
 * is shared by all applyTextStyles calls.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.SuggestionSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.EdgeEffect;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.core.view.WindowCompat;
import androidx.core.widget.EdgeEffectCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.jni.CalcTapeLib;
import de.welvelia.calctape.jni.CalcTapeTextStyleEnum;
import de.welvelia.calctape.jni.CalcTapeThemes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class is abstract only because of the numeric instance methods near the end. Every other
 * member is static and is used without an instance.
 */
public abstract class CalcTapeUtils {
    /** Set when the stored licence does not verify; the edition badge then opens the licence dialog. */
    public static boolean licenseInvalid;
    /** The one-time notice is due on this start (the main screen shows it once and clears it). */
    public static boolean showUkraineNotice;

    /** The flag glyph size of the language item: the base size (dp) scaled by the user's font scale. */
    public static int flagSize(Context context, int baseDp) {
        // No display density is applied, so the result is still in dp. For example, a base of 20
        // with a font scale of 1.3 gives Math.round(26.0) = 26.
        return Math.round(baseDp * context.getResources().getConfiguration().fontScale);
    }

    /**
     * Scratch buffer that applyTextStyles uses to copy the text before a range. It starts empty,
     * grows when a longer prefix is needed and never shrinks, so later calls reuse the larger
     * array.
     */
    public static char[] charBuffer = new char[0];
    public static boolean enabled;
    public static boolean debugEnabled;

    /**
     * Join a list of strings with newline separators.
     */
    public static String joinLines(ArrayList<String> lines) {
        // Separators go only between entries, so there is no trailing newline. ["a", "b"] gives
        // "a\nb", and an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) sb.append('\n');
            sb.append(lines.get(i));
        }
        return sb.toString();
    }

    /**
     * Returns null when the native lookup throws, returns null or an empty string, when size is
     * not positive, or when rendering fails. Otherwise it returns a square drawable of size by
     * size pixels.
     */
    public static BitmapDrawable loadThemeIcon(Context context, String iconName, boolean darkTheme, boolean highContrast, int size) {
        String svg = null;
        {
            try {
                svg = CalcTapeThemes.getThemeIconSvg(iconName, darkTheme, highContrast);
            } catch (Throwable t) {
                // The native call may fail with errors as well as exceptions
                svg = null;
            }
        }
        if (svg == null || svg.isEmpty() || size <= 0) return null;
        Bitmap bmp = SvgBitmapRenderer.renderToBitmap(size, size, svg);
        if (bmp == null) return null;
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bmp);
        // ImageSpan measures and draws the drawable using its bounds. Without setBounds the icon
        // would have zero size and be invisible.
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    /**
     * Build a SpannableString with an inline icon ImageSpan prepended,
     * followed by the text label.
     */
    public static CharSequence buildIconSpan(Context context, String iconName, boolean darkTheme, boolean highContrast, String label, int sizePx) {
        Drawable icon = loadThemeIcon(context, iconName, darkTheme, highContrast, sizePx);
        // With no icon, the plain label is returned, so callers always get displayable text.
        if (icon == null) return label;

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The first non-breaking space is the character the ImageSpan replaces with the icon. The
        // second stays as visible space between icon and label, and the line cannot break there.
        ssb.append("\u00A0\u00A0");
        // ImageSpan.ALIGN_CENTER exists only from API 29. Older releases fall back to bottom
        // alignment.
        int alignMode = Build.VERSION.SDK_INT >= 29
                ? ImageSpan.ALIGN_CENTER
                : ImageSpan.ALIGN_BOTTOM;
        ssb.setSpan(new ImageSpan(icon, alignMode), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(label);
        return ssb;
    }

    /**
     * Probes three locations for existing app data: matching files in the documents directory,
     * then the keyboards folder, then the user-buttons folder. Each later probe runs only if the
     * earlier ones found nothing. If data is found, a confirm dialog is shown. If nothing is
     * found, pendingAction runs at once with no dialog. An exception during the probes leaves
     * hasData false, so the action then runs without asking.
     */
    public static void confirmFolderAccess(final CalcTapeActivity activity,
                                      final PendingDialog pendingAction) {
        boolean hasData = false;
        try {
            File dir = AppStorage.getDocumentsDir();
            if (dir.exists() && dir.isDirectory()) {
                File[] cts = dir.listFiles(new CalcFileFilter((byte) 2));
                // File.listFiles returns null when the path is not a readable directory, so null
                // counts the same as an empty folder.
                hasData = cts != null && cts.length > 0;
            }
            if (!hasData) {
                File docs = new File(Environment.getExternalStorageDirectory(), "Documents");
                // The child path starts with a slash, but File(parent, child) still resolves it
                // beneath the Documents folder.
                File keysDir = new File(docs, "/CalcTape/app-settings/keyboards");
                File[] keys = keysDir.listFiles();
                hasData = keys != null && keys.length > 0;
            }
            if (!hasData) {
                AppStorage.init();
                File docs = new File(Environment.getExternalStorageDirectory(), "Documents");
                File btnsDir = new File(docs, "/CalcTape/app-settings/user-buttons");
                File[] btns = btnsDir.listFiles();
                hasData = btns != null && btns.length > 0;
            }
        } catch (Exception e) {
            CommonUtils.logErrorWithThrowable("Cannot get the Document-Folder for the app: " + e.getMessage(), e);
        }

        if (hasData) {
            MessageDialog dlg = new MessageDialog(activity);
            dlg.setTitle(R.string.dialog_folder_access_title);
            dlg.setMessage(R.string.dialog_folder_access_message);
            // Both buttons are built around pendingAction, so the deferred action goes through
            // whichever button the user taps. Nothing runs until the dialog is answered.
            dlg.setPositiveButton(R.string.dialog_folder_access_grant_button, new ClickListener(activity, pendingAction, (byte) 3));
            dlg.setNegativeButton(R.string.dialog_folder_access_cancel_button, new OnClickRunnable(pendingAction, (byte) 2));
            dlg.showConfirm();
        } else {
            pendingAction.run();
        }
    }
    public static float pullEdgeEffect(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        // EdgeEffectCompat.onPullDistance applies the pull and returns how much of the delta the
        // effect consumed. The caller can scroll by the rest.
        return EdgeEffectCompat.onPullDistance(edgeEffect, deltaDistance, displacement);
    }

    /**
     * Join text lines while reflowing paragraphs for preview display.
     * Consecutive non-empty lines are joined with spaces (reflow).
     * Empty lines and lines starting with "http://" or "https://" create explicit line breaks.
     */
    public static String joinWrappedText(ArrayList<String> lines) {
        ArrayList<String> output = new ArrayList<>();
        StringBuilder currentPara = new StringBuilder();
        for (String line : lines) {
            String trimmed = line.trim();
            // Indentation is lost because every line is trimmed before testing and before joining.
            boolean isUrl = trimmed.startsWith("http://") || trimmed.startsWith("https://");
            if (trimmed.isEmpty() || isUrl) {
                // flush current paragraph
                if (currentPara.length() > 0) {
                    output.add(currentPara.toString());
                    currentPara.setLength(0);
                }
                if (isUrl) {
                    // standalone URL line
                    output.add(trimmed);
                } else {
                    // empty line → preserve paragraph break (skip leading and consecutive empty)
                    if (!output.isEmpty()) {
                        String prev = (String) StringUtils.getFromEnd(1, output);
                        if (!prev.isEmpty()) {
                            output.add("");
                        }
                    }
                }
            } else {
                // regular text line → append to current paragraph
                if (currentPara.length() > 0) {
                    currentPara.append(' ');
                }
                currentPara.append(trimmed);
            }
        }
        // flush last paragraph
        if (currentPara.length() > 0) {
            output.add(currentPara.toString());
        }
        // remove trailing empty lines
        while (!output.isEmpty() && ((String) StringUtils.getFromEnd(1, output)).isEmpty()) {
            output.remove(output.size() - 1);
        }
        return joinLines(output);
    }


    /**
     * If the attribute is not defined in the theme, resolveAttribute leaves tv empty and returns
     * false. That return value is ignored, so the result then depends only on how
     * ColorUtilsBase.resolveColor treats an empty TypedValue.
     */
    public static int resolveThemeAttribute(FragmentActivity activity, int attr) {
        TypedValue tv = new TypedValue();
        // With resolveRefs true, references are followed; a colour resource, a state list too,
        // gives its default colour.
        activity.getTheme().resolveAttribute(attr, tv, true);
        return ColorUtilsBase.resolveColor(activity, tv);
    }

    /**
     * Convert C++ text style data to Android Spans and set them on the Editable.
     * Works line-by-line because style offsets are per-line, not global character offsets.
     *
     * @param editor          target Editable (e.g. the EditText's text)
     * @param calcTape        library instance to query line text styles from
     * @param cursorPositionC start of the range to style
     * @param finalLineStart  end (exclusive) of the range to style
     */
    public static void applyTextStyles(Editable editor, CalcTapeLib calcTape, int cursorPositionC, int finalLineStart) {
        int entireLength = editor.length();

        // The call does nothing for an empty or reversed range, a negative start, or an end past
        // the text. Spans in the editor stay untouched in those cases.
        if (cursorPositionC < 0 || finalLineStart > entireLength || finalLineStart <= cursorPositionC) {
            return; // error - invalid positions
        }

        // Remove old spans in the range to re-apply styles
        removeSpansInRange(editor, cursorPositionC, finalLineStart);

        char[] underlyingChars = charBuffer;
        // Growth is to the larger of the needed size and double the old size. For example, a
        // 100-char buffer needing 150 becomes 200, while one needing 300 becomes 300.
        if (underlyingChars.length < cursorPositionC) {
            charBuffer = underlyingChars = new char[Math.max(cursorPositionC, underlyingChars.length * 2)];
        }
        TextUtils.getChars(editor, 0, cursorPositionC, underlyingChars, 0);
        // Count the lines before the range to get the index of its first line
        int cursorPositionJava = 0;
        for (int colpos = 0; colpos < cursorPositionC; colpos++) {
            if (charBuffer[colpos] == '\n') {
                cursorPositionJava++;
            }
       }

        // Process each line between cursorPositionC and finalLineStart
        int lineStart = cursorPositionC;
        int line = cursorPositionJava;
        while (lineStart < finalLineStart) {
            // Find line end: next newline or end of range
            int lineEnd = lineStart;
            // The scan stops at finalLineStart even in the middle of a line. A range that ends
            // inside a line styles only its part of that line.
            while (lineEnd < finalLineStart) {
                if (editor.charAt(lineEnd) == '\n') {
                    break;
                }
                lineEnd++;
            }
            int lineLength = lineEnd - lineStart;
            if (lineLength > 0) {
                char[] lineStyles = calcTape.getLineTextStyle(line);
                // lineStyles holds (style, length) pairs relative to the line start. A null or
                // odd-length array leaves the line unstyled. For example, on "12+34" the pairs
                // [STYLE_Number, 2, STYLE_Text, 1, STYLE_Number, 2] give runs 0-2, 2-3 and 3-5,
                // each shifted by lineStart.
                if (lineStyles != null && lineStyles.length % 2 == 0) {
                    // Apply styles to this line. Offsets within lineStyles[] are relative
                    // to the line's start, so we add lineStart to position spans in the editor
                    int pos = 0;
                    int i = 0;
                    while (i + 1 < lineStyles.length && pos < lineLength) {
                        char style = lineStyles[i];
                        char shift = lineStyles[i + 1];
                        // A run is clipped at the line end, so an overlong length from the library
                        // cannot put a span on the newline or the next line.
                        int next = Math.min(pos + shift, lineLength);

                        CalcTapeTextStyleEnum enumStyle = CalcTapeTextStyleEnum.fromInt(style);
                        // STYLE_PartialStyleOffset runs only move the position forward. They leave
                        // that stretch without a span.
                        if (enumStyle != CalcTapeTextStyleEnum.STYLE_PartialStyleOffset) {
                            applyStyleSpan(editor, lineStart + pos, enumStyle, lineStart + next);
                        }
                        pos = next;
                        i += 2;
                    }
                }
            }
            // Empty lines still advance line, because each one is ended by a '\n'. This keeps the
            // index in step with the library's numbering. When lineEnd reached finalLineStart, the
            // new lineStart is past the end and the loop stops.
            lineStart = lineEnd + 1; // skip past '\n'
            line++;
        }

        // Apply markdown markup spans (bold/italic) over the whole range.
        char[] markup = calcTape.getMarkupForRange(cursorPositionC, finalLineStart - cursorPositionC);
        applyStyleRuns(editor, markup, cursorPositionC, finalLineStart);
    }

    /**
     * Finds the last frame whose class name equals methodName and drops that frame and every frame
     * before it. For example, frames [A, B, A, C] with "A" leave [C]. When nothing matches, tb
     * stays -1, so the copy starts at 0 and the trace is unchanged.
     */
    public static void trimStackTrace(RuntimeException ex, String methodName) {
        StackTraceElement[] stack = ex.getStackTrace();
        int n = stack.length;
        int tb = -1;
        for (int x = 0; x < n; x++) {
            if (methodName.equals(stack[x].getClassName())) {
                tb = x;
            }
        }
        int st = tb + 1;
        ex.setStackTrace(Arrays.copyOfRange(stack, st, n));
    }

    /**
     * Sets whether the window's decor fits the system windows. Below API 30 this clears
     * (true) or sets (false) the layout-stable, hide-navigation and fullscreen layout flags.
     */
    @SuppressWarnings("deprecation")
    public static void setLightStatusBars(Window window, boolean darkIcons) {
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(window, darkIcons);
        } else if (Build.VERSION.SDK_INT >= 30) {
            WindowCompat.setDecorFitsSystemWindows(window, darkIcons);
        } else {
            View decorView = window.getDecorView();
            // The current flags are read first so that only the three layout bits change and every
            // other visibility bit is kept.
            int visibility = decorView.getSystemUiVisibility();
            int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (darkIcons) {
                visibility &= ~layoutFlags;
            } else {
                visibility |= layoutFlags;
            }
            decorView.setSystemUiVisibility(visibility);
        }
    }

    /**
     * Maps a Java fully-qualified class name to its Kotlin built-in type name,
     * or null if no mapping exists.
     */
    public static String mapJavaClassToKotlinName(String javaName) {
        // A switch on a null String throws NullPointerException, so javaName must not be null.
        // Boxed and primitive names map alike, so "int" and "java.lang.Integer" both give "Int".
        // Nested types must use the binary name: "java.util.Map$Entry" maps to "Entry", while
        // "java.util.Map.Entry" gives null.
        switch (javaName) {
            case "java.lang.Object": return "Any";
            case "java.lang.Comparable": return "Comparable";
            case "java.lang.annotation.Annotation": return "Annotation";
            case "java.lang.CharSequence": return "CharSequence";
            case "java.lang.Number": return "Number";
            case "java.lang.Enum": return "Enum";
            case "java.lang.Cloneable": return "Cloneable";
            case "java.lang.Throwable": return "Throwable";
            case "java.lang.String": return "String";
            case "java.lang.Boolean": case "boolean": return "Boolean";
            case "java.lang.Double": case "double": return "Double";
            case "java.lang.Float": case "float": return "Float";
            case "java.lang.Long": case "long": return "Long";
            case "java.lang.Integer": case "int": return "Int";
            case "java.lang.Short": case "short": return "Short";
            case "java.lang.Byte": case "byte": return "Byte";
            case "java.lang.Character": case "char": return "Char";
            case "java.lang.Iterable": return "Iterable";
            case "java.util.Collection": return "Collection";
            case "java.util.Iterator": return "Iterator";
            case "java.util.List": return "List";
            case "java.util.ListIterator": return "ListIterator";
            case "java.util.Map": return "Map";
            case "java.util.Map$Entry": return "Entry";
            case "java.util.Set": return "Set";
        }
        // Companion objects of the built-in types
        switch (javaName) {
            // All ten companion class names give the same result, so the returned name does not
            // say which type's companion it was.
            case "kotlin.jvm.internal.IntCompanionObject":
            case "kotlin.jvm.internal.LongCompanionObject":
            case "kotlin.jvm.internal.ByteCompanionObject":
            case "kotlin.jvm.internal.ShortCompanionObject":
            case "kotlin.jvm.internal.FloatCompanionObject":
            case "kotlin.jvm.internal.DoubleCompanionObject":
            case "kotlin.jvm.internal.BooleanCompanionObject":
            case "kotlin.jvm.internal.CharCompanionObject":
            case "kotlin.jvm.internal.StringCompanionObject":
            case "kotlin.jvm.internal.EnumCompanionObject":
                return "Companion";
        }
        switch (javaName) {
            // Only arities 0 through 22 are listed, and each maps to its simple name. Any other
            // arity falls through to null.
            case "kotlin.jvm.functions.Function0": return "Function0";
            case "kotlin.jvm.functions.Function1": return "Function1";
            case "kotlin.jvm.functions.Function2": return "Function2";
            case "kotlin.jvm.functions.Function3": return "Function3";
            case "kotlin.jvm.functions.Function4": return "Function4";
            case "kotlin.jvm.functions.Function5": return "Function5";
            case "kotlin.jvm.functions.Function6": return "Function6";
            case "kotlin.jvm.functions.Function7": return "Function7";
            case "kotlin.jvm.functions.Function8": return "Function8";
            case "kotlin.jvm.functions.Function9": return "Function9";
            case "kotlin.jvm.functions.Function10": return "Function10";
            case "kotlin.jvm.functions.Function11": return "Function11";
            case "kotlin.jvm.functions.Function12": return "Function12";
            case "kotlin.jvm.functions.Function13": return "Function13";
            case "kotlin.jvm.functions.Function14": return "Function14";
            case "kotlin.jvm.functions.Function15": return "Function15";
            case "kotlin.jvm.functions.Function16": return "Function16";
            case "kotlin.jvm.functions.Function17": return "Function17";
            case "kotlin.jvm.functions.Function18": return "Function18";
            case "kotlin.jvm.functions.Function19": return "Function19";
            case "kotlin.jvm.functions.Function20": return "Function20";
            case "kotlin.jvm.functions.Function21": return "Function21";
            case "kotlin.jvm.functions.Function22": return "Function22";
        }
        return null;
    }


    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel. For example, 16 dp at density 2.75 is 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String concatWith(Object c, String v) {
        // v comes first and c is appended after it, so concatWith("x", "a") gives "ax". A null c
        // appends "null". A null v makes the StringBuilder constructor throw NullPointerException.
        return new StringBuilder(v).append(c).toString();
    }

    public static void applyStyleSpan(Editable sb, int begin, CalcTapeTextStyleEnum style, int end) {
        // Zero-length runs are skipped. All spans are exclusive at both ends, so text typed at a
        // run's edge does not take on its style.
        if (begin == end) return;
        switch (style) {
            case STYLE_Number:
                sb.setSpan(new ForegroundColorSpan(ThemeColors.numberColor), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case STYLE_BoldNumber:
                // bold + distinct color if set
                sb.setSpan(new StyleSpan(Typeface.BOLD), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A boldNumberColor of 0 counts as unset, and the ordinary number colour is used
                // instead.
                sb.setSpan(new ForegroundColorSpan(ThemeColors.boldNumberColor != 0
                    ? ThemeColors.boldNumberColor : ThemeColors.numberColor), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case STYLE_NegativeNumber:
                sb.setSpan(new ForegroundColorSpan(ThemeColors.negativeColor), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case STYLE_BoldNegativeNumber:
                sb.setSpan(new StyleSpan(Typeface.BOLD), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(ThemeColors.negativeColor), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case STYLE_Comment:
                sb.setSpan(new ForegroundColorSpan(ThemeColors.commentColor), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case STYLE_Variable:
                sb.setSpan(new ForegroundColorSpan(ThemeColors.variableColor), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The highlight background is added only when the theme defines a non-zero
                // highlight colour.
                if (ThemeColors.highlightColor != 0) {
                    sb.setSpan(new HighlightSpan(), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case STYLE_Function:
                // Bold applies when the theme asks for bold styles, or when the user prefers bold
                // and it is not currently suppressed.
                if (ThemeColors.boldStyles || (CalcTapeApp.hasBoldPreference() && !CalcTapeApp.isBoldSuppressed())) {
                    sb.setSpan(new StyleSpan(Typeface.BOLD), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case STYLE_Divider:
                sb.setSpan(new ForegroundColorSpan(ThemeColors.numberColor), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (ThemeColors.boldStyles || (CalcTapeApp.hasBoldPreference() && !CalcTapeApp.isBoldSuppressed())) {
                    sb.setSpan(new StyleSpan(Typeface.BOLD), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Each divider run gets its own FontSpan built from the font FontLoader returns
                // for this asset path.
                sb.setSpan(new FontSpan(FontLoader.load(CalcTapeApp.getAppContext(),
                    "fonts/CalcTapeSansMono-Divider.otf"),
                    (byte) 1), begin, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case STYLE_PercentHint:
                sb.setSpan(new ForegroundColorSpan(ThemeColors.commentColor), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case STYLE_Text:
            // Any style without its own case, STYLE_Text included, gets the plain text colour.
            default:
                sb.setSpan(new ForegroundColorSpan(ThemeColors.textColor), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }
    }

    public static void writeBundleField(Parcel dest, int header, Bundle val) {
        // A null value writes nothing at all, not even a header, so a reader finds the field
        // missing instead of empty.
        if (val == null) return;
        int start = beginHeader(dest, header);
        dest.writeBundle(val);
        finishHeader(dest, start);
    }

    public static void writeBinderField(Parcel dest, int header, IBinder val) {
        if (val == null) return;
        int start = beginHeader(dest, header);
        dest.writeStrongBinder(val);
        finishHeader(dest, start);
    }

    public static void writeParcelableField(Parcel dest, int header, Parcelable val, int parcelableFlags) {
        if (val == null) return;
        int start = beginHeader(dest, header);
        val.writeToParcel(dest, parcelableFlags);
        finishHeader(dest, start);
    }

    public static void writeStringField(Parcel dest, int header, String val) {
        if (val == null) return;
        int start = beginHeader(dest, header);
        dest.writeString(val);
        finishHeader(dest, start);
    }

    public static void writeStringListField(Parcel dest, int header, List<String> val) {
        if (val == null) return;
        int start = beginHeader(dest, header);
        dest.writeStringList(val);
        finishHeader(dest, start);
    }

    public static void writeParcelableArrayField(Parcel dest, int header, Parcelable[] val, int parcelableFlags) {
        if (val == null) return;
        int start = beginHeader(dest, header);
        int N = val.length;
        // Layout: a count, then one int per element. A null element is 0. A non-null element
        // starts with 1 as a placeholder, which is then overwritten with the byte size of its
        // payload. For example, an element that writes 12 bytes becomes the int 12 followed by
        // those 12 bytes.
        dest.writeInt(N);
        for (int i = 0; i < N; i++) {
            Parcelable p = val[i];
            if (p == null) {
                dest.writeInt(0);
            } else {
                int lengthLoc = dest.dataPosition();
                dest.writeInt(1);
                int start2 = dest.dataPosition();
                p.writeToParcel(dest, parcelableFlags);
                int end = dest.dataPosition();
                // Seeking back patches the placeholder. Seeking to end afterwards puts the next
                // write after the payload instead of over it.
                dest.setDataPosition(lengthLoc);
                dest.writeInt(end - start2);
                dest.setDataPosition(end);
            }
        }
        finishHeader(dest, start);
    }

    public static void writeParcelableListField(Parcel dest, int header, List<? extends Parcelable> val) {
        if (val == null) return;
        int start = beginHeader(dest, header);
        int N = val.size();
        dest.writeInt(N);
        for (int i = 0; i < N; i++) {
            Parcelable val2 = val.get(i);
            if (val2 == null) {
                dest.writeInt(0);
            } else {
                int lengthLoc = dest.dataPosition();
                dest.writeInt(1);
                int start2 = dest.dataPosition();
                // Unlike the array variant, list elements are always written with flags 0.
                val2.writeToParcel(dest, 0);
                int end = dest.dataPosition();
                dest.setDataPosition(lengthLoc);
                dest.writeInt(end - start2);
                dest.setDataPosition(end);
            }
        }
        finishHeader(dest, start);
    }

    public static void writeHeaderPair(Parcel dest, int type, int length) {
        // The length goes in the high 16 bits and the type in the low 16. For example, type 3 with
        // length 8 gives 0x00080003. A length above 65535 loses its upper bits, and a type wider
        // than 16 bits runs into the length bits.
        int len = (length << 16) | type;
        dest.writeInt(len);
    }

    public static int beginHeader(Parcel parcel, int type) {
        // All high bits set in the first int mean the real length follows in a second int. Zero is
        // written as a placeholder, and the returned position is where the payload starts.
        parcel.writeInt(type | 0xFFFF0000);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void finishHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // start - 4 is the placeholder written by beginHeader. For example, with start 108 and end
        // 140, the value 32 is written at 104. The write position then returns to 140 so later
        // fields are appended.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static int readLittleEndianInt(byte[] bytes, int offset) {
        // Masking with 0xFF stops negative bytes from sign-extending into the upper bits. For
        // example, {0x01, 0x02, 0x03, 0x04} gives 0x04030201. offset + 3 must lie inside the
        // array.
        int bytes_0 = bytes[offset] & 0xFF;
        int bytes_1 = (bytes[offset + 1] & 0xFF) << 8;
        int bytes_2 = (bytes[offset + 2] & 0xFF) << 16;
        int bytes_3 = (bytes[offset + 3] & 0xFF) << 24;
        return bytes_3 | bytes_2 | bytes_1 | bytes_0;
    }

    public static void applyStyleRuns(Editable editor, char[] arr, int start, int finalEnd) {
        // arr holds (flags, length) pairs starting at start. A null, too-short or odd-length array
        // adds nothing. Runs are clipped to the smaller of finalEnd and the editor length.
        if (arr == null || arr.length < 2 || arr.length % 2 != 0) return;
        int end = Math.min(finalEnd, editor.length());
        int pos = start;
        int i = 0;
        while (i + 1 < arr.length && pos < end) {
            char flags = arr[i];
            char shift = arr[i + 1];
            int next = Math.min(pos + shift, end);

            if (next > pos && flags != 0) {
                // Bit 1 or bit 4 means bold and bit 2 means italic. For example, flags 3 give
                // BOLD_ITALIC and flags 4 give BOLD. A flags value of 0 adds no span but still
                // moves the position forward.
                boolean bold = (flags & (1 | 4)) != 0;
                boolean italic = (flags & 2) != 0;
                if ((flags & 8) != 0) {
                    // Flag 8 takes precedence over bold/italic
                    editor.setSpan(new MarkerSpan(), pos, next, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    if (bold && italic) {
                        editor.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), pos, next, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (bold) {
                        editor.setSpan(new StyleSpan(Typeface.BOLD), pos, next, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (italic) {
                        editor.setSpan(new StyleSpan(Typeface.ITALIC), pos, next, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            pos = next;
            i += 2;
        }
    }

    public static String format(String template, Object... args) {
        // Each %s is replaced in order by the next argument. Other % sequences are left as they
        // are, and placeholders with no argument remain literally. For example, format("a %s b
        // %s", 1) gives "a 1 b %s", and format("x %s", 1, 2, 3) gives "x 1 [2, 3]". The capacity
        // is only a first guess of 16 chars per argument.
        int builderInitCapacity = template.length() + 16 * args.length;
        StringBuilder builder = new StringBuilder(builderInitCapacity);
        int templateStart = 0;
        int i = 0;
        while (i < args.length) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(safeToString(args[i]));
            templateStart = placeholderStart + 2;
            i++;
        }
        builder.append(template, templateStart, template.length());

        // Arguments without a placeholder are appended in square brackets
        if (i < args.length) {
            String separator = " [";
            for (; i < args.length; i++) {
                builder.append(separator);
                builder.append(safeToString(args[i]));
                separator = ", ";
            }
            builder.append(']');
        }
        return builder.toString();
    }


    /**
     * Builds the styled text of the whole tape from the library's text, styles and markup.
     */
    public static SpannableStringBuilder buildStyledText(CalcTapeLib calcTape) {
        String text = calcTape.getText();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Unlike the per-line data in applyTextStyles, these (style, length) pairs run back to
        // back across the whole text. Each run begins where the previous one ended.
        char[] textStyle = calcTape.getTextStyle();
        if (textStyle != null && textStyle.length > 0 && textStyle.length % 2 == 0) {
            int i = 0;
            int begin = 0;
            while (i < textStyle.length) {
                CalcTapeTextStyleEnum style = CalcTapeTextStyleEnum.fromInt(textStyle[i]);
                int end = textStyle[i + 1] + begin;
                try {
                    // Spans are applied per line so they never cross a newline
                    for (int newline = text.indexOf('\n', begin); newline >= 0 && newline < end;
                            newline = text.indexOf('\n', begin)) {
                        applyStyleSpan(builder, begin, style, newline);
                        begin = newline + 1;
                    }
                    applyStyleSpan(builder, begin, style, end);
                } catch (Exception e) {
                    // A failing run, for example one that reaches past the text, is only logged.
                    // begin still moves to end, so later runs keep their positions.
                    CommonUtils.logErrorWithThrowable("Cannot format text", e);
                }
                i += 2;
                begin = end;
            }
        }
        try {
            applyStyleRuns(builder, calcTape.getTextMarkup(), 0, builder.length());
        } catch (Exception e) {
            CommonUtils.logErrorWithThrowable("Cannot apply markdown markup", e);
        }
        return builder;
    }

    public static void removeSpansInRange(Editable editor, int begin, int end) {
        if (end <= begin) return;
        CharacterStyle[] oldSpans = editor.getSpans(begin, end, CharacterStyle.class);
        for (CharacterStyle span : oldSpans) {
            int flags = editor.getSpanFlags(span);
            // Composing spans belong to the input method's current edit, and SuggestionSpans carry
            // spelling suggestions. Leaving both in place keeps typing and suggestions working
            // while the text is restyled.
            if ((flags & Spanned.SPAN_COMPOSING) != 0) continue;
            if (span instanceof SuggestionSpan) continue;
            int spanStart = editor.getSpanStart(span);
            int spanEnd = editor.getSpanEnd(span);
            if (spanStart >= begin && spanEnd <= end) {
                editor.removeSpan(span);
            } else {
                // Span partially overlaps removal range - adjust
                int spanFlags = editor.getSpanFlags(span);
                if (spanStart < begin) {
                    // A span that starts before the range is cut back to end at begin. If it also
                    // reaches past end, a wrapped copy covers the tail, because one span object
                    // can be attached only once. For example, a span over 2-10 with the range 4-6
                    // becomes 2-4 plus a copy over 6-10.
                    editor.setSpan(span, spanStart, begin, spanFlags);
                    if (spanEnd > end) {
                        editor.setSpan(CharacterStyle.wrap(span), end, spanEnd, spanFlags);
                    }
                } else {
                    // A span that starts inside the range but ends after it is moved to start at
                    // end, keeping only its part past the range.
                    editor.setSpan(span, end, spanEnd, spanFlags);
                }
            }
        }
    }

    public static ActionMenuView findActionMenuView(Toolbar toolbar) {
        // Only direct children are searched. The first ActionMenuView found is returned, or null
        // if there is none.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ActionMenuView) {
                return (ActionMenuView) child;
            }
        }
        return null;
    }

    public static long readLittleEndianLong(byte[] data, int position) {
        // Each byte is masked as a long. An int shift by 32 or more would wrap, because int shifts
        // use only the low five bits. Eight bytes from position must exist.
        return ((data[position] & 0xffL))
                | ((data[position + 1] & 0xffL) << 8)
                | ((data[position + 2] & 0xffL) << 16)
                | ((data[position + 3] & 0xffL) << 24)
                | ((data[position + 4] & 0xffL) << 32)
                | ((data[position + 5] & 0xffL) << 40)
                | ((data[position + 6] & 0xffL) << 48)
                | ((data[position + 7] & 0xffL) << 56);
    }

    /**
     * Returns {@code a} `equals` {@code b}, accounting for {@code a} and/or {@code b} being {@code
     * null}.
     */
    public static boolean equalObjects(Object a, Object b) {
        if (a == null) {
            return b == null;
        } else {
            // The result comes from a's equals alone, so it is symmetric only if that equals
            // method is.
            return a.equals(b);
        }
    }

    public static float getEdgeEffectDistance(EdgeEffect edgeEffect) {
        // Below API 31 the result is always 0, with no call to EdgeEffectCompat.
        if (Build.VERSION.SDK_INT >= 31) {
            return EdgeEffectCompat.getDistance(edgeEffect);
        }
        return 0.0f;
    }

    /**
     * Returns {@code label} if it is not empty, else the text of a MaterialButton,
     * else the view's content description.
     */
    public static CharSequence getButtonLabel(View view, CharSequence label) {
        // TextUtils.isEmpty treats null and "" alike. The content description returned last may
        // itself be null.
        if (!TextUtils.isEmpty(label)) {
            return label;
        }
        if (view instanceof MaterialButton) {
            TextView button = (MaterialButton) view;
            if (!TextUtils.isEmpty(button.getText())) {
                return button.getText();
            }
        }
        return view.getContentDescription();
    }

    public static ImageButton findNavigationButton(Toolbar toolbar) {
        // The button is matched by the identity of its drawable against the toolbar's navigation
        // icon. With no icon set, or no child holding that exact instance, the result is null.
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon == null) {
            return null;
        }
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                ImageButton button = (ImageButton) child;
                if (button.getDrawable() == navigationIcon) {
                    return button;
                }
            }
        }
        return null;
    }

    public static ArrayList findTextViewsWithText(MaterialToolbar toolbar, CharSequence text) {
        ArrayList views = new ArrayList<>();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView view = (TextView) child;
                // TextUtils.equals compares contents and handles null. Since MaterialButton is a
                // TextView, matching buttons are collected too, and only direct children are
                // checked.
                if (TextUtils.equals(view.getText(), text)) {
                    views.add(view);
                }
            }
        }
        return views;
    }

    /** Returns whether the trimmed line consists of at least four '=' characters only. */
    public static boolean isSeparatorLine(String line) {
        // For example, "====" and "  =====  " are separators, while "===" and "==-=" are not.
        String trimmed = line.trim();
        if (trimmed.length() < 4) {
            return false;
        }
        for (int i = 0; i < trimmed.length(); i++) {
            if (trimmed.charAt(i) != '=') {
                return false;
            }
        }
        return true;
    }

    /** Returns whether the lines at {@code index} and {@code index + 2} are both separator lines. */
    public static boolean isEnclosedBySeparators(int index, ArrayList lines) {
        int after = index + 2;
        // The bounds check comes first, so a large index returns false without an exception. A
        // negative index still fails on get. The line between the two, at index + 1, is not
        // checked.
        return after < lines.size() && isSeparatorLine((String) lines.get(index))
                && isSeparatorLine((String) lines.get(after));
    }

    /**
     * Passes {@code errorMessage} on to {@link ThrowHelper} if {@code expression} is false.
     *
     * @param errorMessage    Message for the failed check
     * @param expression a boolean expression
     */
    public static void checkArgument(String errorMessage, boolean expression) {
        if (expression) {
            return;
        }
        // The message comes first in the parameters, the reverse of checkNotNull.
        ThrowHelper.throwIllegalArgument(errorMessage);
    }

    public static String safeToString(Object o) {
        try {
            // String.valueOf(null) returns "null" and does not throw, so o is never null inside
            // the catch. Only an exception from o.toString() reaches the fallback.
            return String.valueOf(o);
        } catch (Exception e) {
            // Default toString() behavior - see Object.toString()
            String objectToString =
                    o.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(o));
            Logger.getLogger("com.google.common.base.Strings")
                    .logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                            "Exception during lenientFormat for ".concat(objectToString), e);
            return "<" + objectToString + " threw " + e.getClass().getName() + ">";
        }
    }

    /**
     * Passes {@code errorMessage} on to {@link ThrowHelper} if {@code reference} is null.
     *
     * @param reference    an object reference
     * @param errorMessage message for the failed check
     */
    public static void checkNotNull(Object reference, String errorMessage) {
        if (reference != null) {
            return;
        }
        ThrowHelper.throwNullPointer(errorMessage);
    }

    /** Checks if {@code x} is non-negative - that is, greater than or equal to zero. */
    public static void checkNonNegative(int x) {
        // Zero passes. A negative value throws an IllegalArgumentException with no message.
        if (x < 0) {
            throw new IllegalArgumentException();
        }
    }


    /**
     * Subclasses evaluate at x. computeValues, computeFloatValues and computeSecondDerivatives
     * fill arrays the caller supplies instead of returning new ones.
     */
    public abstract double computeValue(double x);
    public abstract void computeValues(double x, double[] y);
    public abstract void computeFloatValues(double x, float[] y);

    public double computeSlope(double x) {
        // Returns 0.0 unless a subclass overrides it.
        return 0.0;
    }

    public abstract void computeSecondDerivatives(double x, double[] y);
    public abstract double[] getKnots();

    /**
     * Each tag is a four-byte array ending in a zero byte. final fixes only the reference, so any
     * caller could still change the bytes. tagPrefix1 and tagPrefix2 hold equal contents in
     * separate arrays, so an identity check tells them apart but a content check does not.
     */
    public static final byte[] tagTrue = {'0', '1', '5', '\0'};
    public static final byte[] tagFalse = {'0', '1', '0', '\0'};
    public static final byte[] tagNull = {'0', '0', '9', '\0'};
    public static final byte[] tagCancel = {'0', '0', '5', '\0'};
    public static final byte[] tagPrefix1 = {'0', '0', '1', '\0'};
    public static final byte[] tagPrefix2 = {'0', '0', '1', '\0'};
    public static final byte[] tagPrefix3 = {'0', '0', '2', '\0'};
    /**
     * A single instance created at class initialisation and shared by every user of the field.
     */
    public static final SortOption emptyEntryHolder = new SortOption((byte) 9);
}
