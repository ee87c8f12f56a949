/*
 * Extends the AppCompat edit text into the editing surface for a calculation document whose text,
 * caret, line types and results live in calcLib. Library-side changes come back to the widget
 * through syncFromLib and loadDocument, which rebuild the text from the library's styled text via
 * externalEditor and a decorated copy from decorate. Every such setText is bracketed by
 * detachTextWatcher and attachTextWatcher, so textWatcher only sees user edits. onSelectionChanged
 * pushes caret moves into the library and recalculates or reformats the line the caret leaves,
 * unless suppressSelection has been cleared for a programmatic change. Around this, the class
 * switches between custom and system keyboards by animating layout weights, converts decimal
 * separators when pasting, overlays pulsing marker views on found text, and in onDraw paints
 * bracket depth bands, highlight pills and the ruled gutter.
 */
package de.welvelia.calctape.editor;

import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.drawerlayout.widget.DrawerLayout;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.filemanager.FileManagerList;
import de.welvelia.calctape.jni.CalcTapeBracketSpan;
import de.welvelia.calctape.jni.CalcTapeErrorType;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayout;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayouts;
import de.welvelia.calctape.jni.CalcTapeLib;
import de.welvelia.calctape.jni.CalcTapeLineType;
import de.welvelia.calctape.jni.CalcTapeTextStyleEnum;
import de.welvelia.calctape.jni.CalcTapeThemes;
import de.welvelia.calctape.jni.CalcTapeVariable;
import de.welvelia.calctape.keyboard.CalcTapeToolbar;
import de.welvelia.calctape.keyboard.Keyboard;
import de.welvelia.calctape.keyboard.KeyboardRenderer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.MessageDialog;
import androidx.core.os.LocaleListCompat;
import unnamed.BracketSpanHighlighter;
import unnamed.CalcTapeUtils;
import unnamed.TextInputWatcher;
import unnamed.CaretRunnable;
import unnamed.DialogButtonListener;
import unnamed.TapeFileRef;
import unnamed.AppStorage;
import unnamed.KeyboardHelper;
import unnamed.EditorAnimatorListener;
import unnamed.EditorContract;
import unnamed.EditorTouchListener;
import unnamed.EditorRunnable;
import unnamed.EditorUpdateListener;
import unnamed.CommonUtils;
import androidx.appcompat.app.AppCompatDelegate;
import unnamed.FileModel;
import unnamed.Triple;
import unnamed.FontLoader;
import unnamed.HiddenMarkerSpan;
import unnamed.HighlightSpan;
import unnamed.KeyboardCollapseListener;
import unnamed.KeyboardHeight;
import unnamed.KeyboardRestoreListener;
import unnamed.KeyboardState;
import unnamed.ViewUtils;
import unnamed.LayoutListener;
import unnamed.LineActionsRunnable;
import unnamed.HintStyler;
import unnamed.LinedPaper;
import unnamed.ColorUtilsBase;
import unnamed.MarkerSpan;
import unnamed.DropdownItem;
import unnamed.ActionClickListener;
import unnamed.NumberPatterns;
import unnamed.NumberToken;
import unnamed.PasteNoticeRunnable;
import unnamed.AppPrefs;
import unnamed.RoundingModes;
import unnamed.SelectionLayoutListener;
import unnamed.SettingsState;
import android.text.SpannableStringBuilder;
import unnamed.HintView;
import unnamed.ThemeColors;
import unnamed.WeightUpdateListener;
import de.welvelia.calctape.R;

/**
 * Most state lives in public fields, and many helper objects are built with this editor as an
 * argument, so they hold a reference back to it.
 */
public class Editor extends AppCompatEditText implements EditorContract {
    public static final int DEFAULT_FLAGS;
    /**
     * Animates the keyboard frame's layout weight when it opens or closes; toggleKeyboard ignores
     * requests while it runs, and each new open or close cancels the previous animation first.
     */
    public ValueAnimator keyboardAnimator;
    public FileManagerList fileList;
    public ExternalEditor externalEditor;
    public TextInputWatcher textWatcher;
    public HintView suggestionView;
    /**
     * One-shot requests consumed by updateMarkers: move the caret to the first found marker,
     * select its range instead of placing a caret, and refocus with the keyboard restored.
     * clearMarkers resets all three.
     */
    public boolean pendingScroll;
    public boolean pendingSelect;
    public boolean restoreFocusPending;
    /**
     * Kept so clearMarkers can unregister this global layout listener.
     */
    public SelectionLayoutListener selectionLayoutListener;
    /**
     * Endless pulse for visible marker views; it is null whenever no pulse runs, which
     * updateMarkers checks so only one pulse is started.
     */
    public ValueAnimator pulseAnimator;
    public DrawerLayout drawerLayout;
    /**
     * Run only when setLiteralOperatorArmed actually changes the armed flag.
     */
    public Runnable literalOperatorListener;
    /**
     * Width from the last EXACTLY measure spec; onMeasure uses it as a lower bound for the cached
     * unconstrained width, and onLayout and requestLayout reset it to 0.
     */
    public int measuredWidth;
    public LayoutListener layoutListener;
    public ActionMode actionMode;
    /**
     * Calculation library holding the document text, caret, line types and results; most methods
     * require it to be set before they run.
     */
    public CalcTapeLib calcLib = null;
    /**
     * While true, onSelectionChanged pushes caret moves into calcLib and recalculates the line
     * left behind; it is set false around programmatic text and caret changes so those skip the
     * sync. attachTextWatcher sets it true, detachTextWatcher false.
     */
    public boolean suppressSelection = true;
    /**
     * Draws error-line fills and ruled lines at the end of onDraw; applyPreferences gives it its
     * line paint.
     */
    public LinedPaper gutter = null;
    /**
     * Holds the HintStyler whose hint spans decorate and refreshDecorations apply to the text.
     */
    public HintStyler keyboardListener = null;
    /**
     * Computes bracket-depth spans; onDraw reads its cached spans, line starts, paints and tones
     * to draw depth bands and rules.
     */
    public BracketSpanHighlighter bracketDecorator = null;
    /**
     * Re-entrancy guard for refreshDecorations: a call arriving while one runs only sets
     * decorationsPending, which makes the running call do one more pass.
     */
    public boolean updatingDecorations = false;
    public boolean decorationsPending = false;
    /**
     * Fill paint for highlight pills, created on the first draw that finds a HighlightSpan.
     */
    public Paint decorationPaint = null;
    /**
     * Scratch rectangles reused by onDraw and updateMarkers, so drawing and marker placement do
     * not allocate new ones on every frame.
     */
    public final Rect clipRect = new Rect();
    public final Rect lineRect = new Rect();
    public final RectF textRect = new RectF();
    public CalcTapeActivity activity = null;
    /**
     * Keyboard currently showing; setKeyboardStatus also persists every visible state to
     * preferences.
     */
    public KeyboardState keyboardState = KeyboardState.NO_KEYBOARD_VISIBLE;
    /**
     * Keyboard that was showing when hideKeyboard last ran; restoreKeyboard reopens it.
     */
    public KeyboardState lastVisibleKeyboard = null;
    /**
     * Controls whether onDraw draws a ruled line under each text row and below the last one;
     * applyPreferences reads it with default false.
     */
    public boolean showLineNumbers = true;
    public KeyboardRenderer keyboardRenderer = null;
    /**
     * Set by toggleKeyboard so the next createKeyboard or hideCustomKeyboard animates; both
     * consume it.
     */
    public boolean animateNextKeyboardChange = false;
    /**
     * Set by syncFromLib and cleared after a save or load; saveDocument writes when it is set or
     * when fileSystemHelper reports the file as changed.
     */
    public boolean documentDirty = false;
    public AppStorage fileSystemHelper = null;
    /**
     * File name of the loaded document, returned by getDocumentTitle unless the document is the
     * scratch pad.
     */
    public String documentTitle = "";
    /**
     * True only while loadDocument runs.
     */
    public boolean loadingDocument = false;
    public boolean restoreKeyboardAfterLoad = false;
    /**
     * Width of '0' in the monospace font at the current text size, measured in applyPreferences;
     * while it is 0, updateMarkers does nothing and getWrapColumns returns 50.
     */
    public float charWidth = 0.0F;
    public final Rect lineBounds = new Rect();
    /**
     * DropdownItem entries whose titles updateMarkers searches for, in document order; each may
     * own an overlay view in the suggestion frame.
     */
    public final ArrayList markers = new ArrayList<>();
    /**
     * True only for the duration of the insertText call of a paste or the framework cut, so code
     * reacting to the resulting edit can tell those changes apart.
     */
    public boolean pasting = false;
    public boolean cutting = false;
    /**
     * Armed flag and the line it is tied to; onSelectionChanged disarms it once the caret lands on
     * a line other than literalOperatorLine, and -1 means no line is tied.
     */
    public boolean literalOperatorArmed = false;
    public int literalOperatorLine = -1;
    /**
     * When true, keyboard-driven selection extends a range; otherwise setSelectionRange collapses
     * it to its end.
     */
    public boolean selectionMode = false;
    /**
     * Read-only documents block most keys, paste and cut, skip saving and have their text colors
     * dimmed on load.
     */
    public boolean readOnly = false;
    /**
     * When set, the next caret sync in onSelectionChanged shows the current line's error as a
     * toast, checks the variable limit on variable definitions, then clears it.
     */
    public boolean pendingErrorCheck = false;
    /**
     * Last values pushed into calcLib from preferences; null means not yet applied, so the first
     * application sets the library without recalculating and later changes trigger recalculateAll.
     */
    public Boolean showThousands = null;
    public Boolean digitalGrouping = null;
    public Integer decimals = null;
    public Integer feed = null;
    public Integer roundMode = null;
    public final EditorTouchListener keyboardListenerHelper = new EditorTouchListener(this);
    /**
     * Holds a measured pixel width from the last unconstrained measure, reused by onMeasure; -1
     * means none, and text changes and requestLayout reset it.
     */
    public int cachedWrapColumns = -1;
    /**
     * Line index to error type for every line whose library error is not ERR_None; rebuilt by
     * updateErrorMarkers and read by onSelectionChanged for error toasts.
     */
    public Map errorTypes = new java.util.HashMap<>();
    /**
     * Keyboard heights seeded with 0 and the current orientation in the two-argument constructor
     * and replaced through their setters.
     */
    public KeyboardHeight lastKeyboardHeight;
    public KeyboardHeight systemKeyboardHeight;

    static {
        DEFAULT_FLAGS = 0;
        new HashSet<>();
    }

    public Editor(Context context) {
        super(context, null);
        // Mode 2 is View.IMPORTANT_FOR_AUTOFILL_NO, matching getAutofillType returning
        // AUTOFILL_TYPE_NONE (0) and getAutofillValue returning null.
        setImportantForAutofill(2);
    }

    public Editor(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setImportantForAutofill(2);
        try {
            this.lastKeyboardHeight = new KeyboardHeight(0, context.getResources().getConfiguration().orientation);
            this.systemKeyboardHeight = new KeyboardHeight(0, context.getResources().getConfiguration().orientation);
        } catch (Exception e) {
            Log.e("Class Editor", "Exception in Editor constructor", e);
        }
    }

    public Editor(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setImportantForAutofill(2);
    }

    /** Converts full-width ASCII characters to their half-width forms. */
    public static String toHalfWidth(String str) {
        // Full-width forms U+FF01 to U+FF5E sit exactly 0xFEE0 (65248) above ASCII U+0021 to
        // U+007E, so subtracting gives the half-width character: '１２＋３' becomes '12+3'. The
        // builder is created only at the first full-width character, copying the characters before
        // it, so text without any comes back as the same String. The ideographic space U+3000 is
        // outside the range and stays; null and empty pass through.
        if (str != null && !str.isEmpty()) {
            StringBuilder sb = null;
            for (int i = 0; i < str.length(); i++) {
                char charAt = str.charAt(i);
                if (charAt >= '\uff01' && charAt <= '\uff5e') {
                    if (sb == null) {
                        sb = new StringBuilder(str.length());
                        sb.append(str, 0, i);
                    }
                    sb.append((char) (charAt - 65248));
                } else if (sb != null) {
                    sb.append(charAt);
                }
            }
            if (sb != null) {
                str = sb.toString();
            }
        }
        return str;
    }

    /** Replaces a leading 'x' or 'X' followed by a number with the multiplication operator. */
    public static String replaceLeadingX(String str) {
        // A line's first visible character is replaced by '*' only if it is x or X and, after
        // whitespace other than a newline and one optional '.' or ',', a digit follows. 'x 5'
        // becomes '* 5' and 'X,25' becomes '*,25', while 'xy', 'x' followed by a newline and '5',
        // and 'a x5' stay. The array becomes a new String only if something changed; null and
        // empty pass through.
        if (str != null && !str.isEmpty()) {
            char[] charArray = str.toCharArray();
            boolean changed = false;
            boolean lineStart = true;
            for (int i = 0; i < charArray.length; i++) {
                char c = charArray[i];
                // A newline re-arms the check; whitespace before the first visible character keeps
                // it armed, and any other character ends it for the rest of the line.
                if (c == '\n') {
                    lineStart = true;
                } else if (!Character.isWhitespace(c)) {
                    if (lineStart && (c == 'x' || c == 'X')) {
                        int next;
                        for (next = i + 1; next < charArray.length; next++) {
                            char following = charArray[next];
                            if (following == '\n' || !Character.isWhitespace(following)) {
                                break;
                            }
                        }
                        if (next < charArray.length) {
                            char following = charArray[next];
                            if (following == '.' || following == ',') {
                                next++;
                            }
                        }
                        if (next < charArray.length) {
                            char following = charArray[next];
                            if (following >= '0' && following <= '9') {
                                charArray[i] = '*';
                                changed = true;
                            }
                        }
                    }
                    lineStart = false;
                }
            }
            if (changed) {
                str = new String(charArray);
            }
        }
        return str;
    }

    /**
     * Builds a root-relative path from the localized tutorial name plus the .calc extension.
     */
    private TapeFileRef getTutorialDocPath() {
        return new TapeFileRef("/" + getContext().getString(R.string.tutorial_document_name) + ".calc");
    }

    /** Hides markdown markers except on the lines touched by the given selection. */
    public static void hideMarkdownMarkers(Spannable spannable, int selectionStart, int selectionEnd) {
        // Each marker span to hide is keyed as a long with its start in the upper 32 bits and its
        // end in the lower 32, so 5..7 becomes (5 << 32) | 7, and the sorted set drops duplicates.
        // Existing HiddenMarkerSpans whose key is wanted are kept and their key removed, the
        // others are removed, and only leftover keys get a new span, so spans already right are
        // not replaced. A negative selection bound hides every marker; exceptions are logged.
        try {
            TreeSet<Long> ranges = new TreeSet<>();
            int length = spannable.length();
            for (MarkerSpan span : spannable.getSpans(0, length, MarkerSpan.class)) {
                int spanStart = spannable.getSpanStart(span);
                int spanEnd = spannable.getSpanEnd(span);
                // Empty spans and spans no longer attached (start -1) are ignored.
                if (spanStart >= 0 && spanEnd > spanStart) {
                    if (selectionStart >= 0 && selectionEnd >= 0) {
                        int lineStart;
                        // Widen the span to its whole text line so a caret anywhere on that line
                        // keeps its markers visible.
                        for (lineStart = spanStart; lineStart > 0 && spannable.charAt(lineStart - 1) != '\n'; lineStart--) {}
                        int textLength = spannable.length();
                        int lineEnd;
                        for (lineEnd = spanEnd; lineEnd < textLength && spannable.charAt(lineEnd) != '\n'; lineEnd++) {}
                        // The test is inclusive: a caret at the line's end, or a selection ending
                        // exactly at the line's start, still counts as touching.
                        if (selectionEnd >= lineStart && selectionStart <= lineEnd) {
                            continue;
                        }
                    }
                    ranges.add((long) spanStart << 32 | spanEnd & 0xffffffffL);
                }
            }
            HiddenMarkerSpan[] hiddenSpans = spannable.getSpans(0, spannable.length(), HiddenMarkerSpan.class);
            for (HiddenMarkerSpan hidden : hiddenSpans) {
                if (!ranges.remove((long) spannable.getSpanStart(hidden) << 32 | spannable.getSpanEnd(hidden) & 0xffffffffL)) {
                    spannable.removeSpan(hidden);
                }
            }
            for (Long range : ranges) {
                long longValue = range;
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so typing at either edge does not
                // grow the hidden span.
                spannable.setSpan(new HiddenMarkerSpan(), (int) (longValue >>> 32), (int) longValue, 33);
            }
        } catch (Exception e) {
            CommonUtils.logErrorWithThrowable("hiding the markdown markers failed", e);
        }
    }

    /**
     * Only visible states are stored, so the keyboard preference keeps the last keyboard shown
     * even after it is hidden.
     */
    private void setKeyboardStatus(KeyboardState state) {
        this.keyboardState = state;
        if (state != KeyboardState.NO_KEYBOARD_VISIBLE) {
            AppPrefs.getDefaultSharedPreferences(getContext()).edit().putInt(getContext().getString(R.string.const_pref_keyboard), state.prefValue).apply();
        }
    }

    /**
     * Precondition: str is non-empty, since charAt(0) throws otherwise; callers pass trimmed lines
     * already checked. A leading digit, + - * / = %, or a parenthesis marks a calculation line.
     */
    public static boolean startsWithCalcChar(String str) {
        char charAt = str.charAt(0);
        return charAt >= '0' && charAt <= '9' || charAt == '+' || charAt == '-' || charAt == '*' || charAt == '/'
                || charAt == '=' || charAt == '%' || charAt == '(' || charAt == ')';
    }

    /** Whether the character takes two columns (CJK, Hangul, full-width forms). */
    public static boolean isWideChar(char c) {
        // insertBlock's wrapping counts these characters as two columns and may break a line just
        // before one.
        return c >= '\u1100' && c <= '\u11ff' || c >= '\u2e80' && c <= '\u9fff' || c >= '\uac00' && c <= '\ud7af'
                || c >= '\uf900' && c <= '\ufaff' || c >= '\ufe30' && c <= '\ufe4f' || c >= '\uff00' && c <= '\uff60'
                || c >= '\uffe0' && c <= '\uffe6';
    }

    /**
     * Only the first clip item is used, coerced to text. With the conversion preference on
     * (default true) its numbers are rewritten to the current decimal separator; multi-line text
     * then goes through insertBlock as one block and single-line text through insertText. Without
     * a primary clip nothing happens; empty text shows a toast instead.
     */
    public final void pasteFromClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService("clipboard");
        if (clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClip().getItemCount() > 0) {
            CharSequence coerceToText = clipboardManager.getPrimaryClip().getItemAt(0).coerceToText(getContext());
            String text;
            if (coerceToText != null) {
                text = coerceToText.toString();
            } else {
                text = "";
            }
            if (text.isEmpty()) {
                ColorUtilsBase.showToast(R.color.toast_info, getContext().getString(R.string.clipboard_empty));
                return;
            }
            if (AppPrefs.getDefaultSharedPreferences(getContext()).getBoolean(getContext().getString(R.string.const_pref_paste_convert_separators), true)) {
                // Detect the decimal separator of the pasted numbers and convert them to the current one.
                char decimalSeparator = KeyboardHelper.getDecimalSeparator2();
                Triple converted;
                // Conversion only handles '.' and ','; with any other current decimal separator
                // the text is kept unchanged.
                if (text.isEmpty()) {
                    converted = new Triple(text, null, null);
                } else if (decimalSeparator != '.' && decimalSeparator != ',') {
                    converted = new Triple(text, null, null);
                } else {
                    // Token offsets refer to cleaned, so from here on the result is built from
                    // cleaned, not from the raw clip, even when no number ends up rewritten.
                    String stripped = NumberPatterns.STRIP.matcher(text).replaceAll("");
                    String cleaned = NumberPatterns.SPACES.matcher(stripped).replaceAll("");
                    ArrayList tokens = new ArrayList<>();
                    Matcher matcher = NumberPatterns.NUMBERS.matcher(cleaned);
                    while (matcher.find()) {
                        String number = matcher.group();
                        int start = matcher.start();
                        int end = matcher.end();
                        int firstDot = number.indexOf('.');
                        int firstComma = number.indexOf(',');
                        int lastDot = number.lastIndexOf('.');
                        int lastComma = number.lastIndexOf(',');
                        boolean hasDot = firstDot >= 0;
                        NumberToken token;
                        // With both separators present the later one is the decimal separator and
                        // the earlier kind must form valid grouping in the integer part:
                        // '1.234,56' gives decimal ',' with '1.234' checked for '.' grouping. When
                        // the check fails the token is flagged malformed and later copied
                        // unchanged.
                        if (hasDot && firstComma >= 0) {
                            char groupSeparator;
                            char decimal;
                            int lastSeparator;
                            if (lastDot > lastComma) {
                                groupSeparator = ',';
                                decimal = '.';
                                lastSeparator = lastDot;
                            } else {
                                decimal = ',';
                                lastSeparator = lastComma;
                                groupSeparator = '.';
                            }
                            token = !NumberPatterns.hasValidGrouping(number.substring(0, lastSeparator), groupSeparator)
                                    ? new NumberToken(start, end, number, null, false, true)
                                    : new NumberToken(start, end, number, Character.valueOf(decimal), false, false);
                        } else {
                            char separator;
                            if (hasDot) {
                                separator = '.';
                            } else {
                                separator = ',';
                            }
                            // One separator kind repeated, such as '1,234,567', can only be
                            // grouping: the token gets no decimal separator, or is flagged
                            // malformed when the grouping is invalid.
                            int separatorCount = 0;
                            for (int k = 0; k < number.length(); k++) {
                                if (number.charAt(k) == separator) {
                                    separatorCount++;
                                }
                            }
                            if (separatorCount > 1) {
                                token = !NumberPatterns.hasValidGrouping(number, separator)
                                        ? new NumberToken(start, end, number, null, false, true)
                                        : new NumberToken(start, end, number, null, false, false);
                            } else {
                                // One separator with exactly three digits after it, such as
                                // '1,234', could be grouping or a decimal point and is marked
                                // ambiguous; '3,5' or '2.75' is taken as a decimal separator
                                // outright.
                                int separatorIndex = number.indexOf(separator);
                                token = number.length() - separatorIndex - 1 == 3
                                        ? new NumberToken(start, end, number, Character.valueOf(separator), true, false)
                                        : new NumberToken(start, end, number, Character.valueOf(separator), false, false);
                            }
                        }
                        tokens.add(token);
                    }
                    if (tokens.isEmpty()) {
                        converted = new Triple(cleaned, null, null);
                    } else {
                        int size = tokens.size();
                        int dotVotes = 0;
                        int commaVotes = 0;
                        int index = 0;
                        // Each well-formed token votes: an unambiguous decimal '.' or ',' votes
                        // for itself, ambiguous tokens abstain, and pure grouping votes for '.'
                        // only in the pattern below. For '1.5', '2.25' and '1,000' the result is
                        // two dot votes and no comma vote.
                        nextToken: while (index < size) {
                            NumberToken token = (NumberToken) tokens.get(index);
                            index++;
                            boolean malformed = token.malformed;
                            String number = token.text;
                            if (malformed) {
                                continue;
                            }
                            Character separator = token.decimalSeparator;
                            if (separator != null && !token.ambiguous) {
                                if (separator.charValue() != '.') {
                                    commaVotes++;
                                    continue;
                                }
                            } else {
                                if (separator != null) {
                                    continue;
                                }
                                // Indian grouping (e.g. 1,00,000) counts for a dot as decimal separator.
                                String[] groups = number.split(Pattern.quote(String.valueOf(number.indexOf('.') >= 0 ? '.' : ',')), -1);
                                if (groups.length < 3 || groups[groups.length - 1].length() != 3) {
                                    continue;
                                }
                                int length = groups[0].length();
                                if (length < 1 || length > 2) {
                                    continue;
                                }
                                for (int k = 1; k < groups.length - 1; k++) {
                                    if (groups[k].length() != 2) {
                                        continue nextToken;
                                    }
                                }
                            }
                            dotVotes++;
                        }
                        Character detected;
                        // Detection must be unanimous: a mix of dot and comma votes, or no votes
                        // at all, leaves every number as it is.
                        if (dotVotes > 0 && commaVotes == 0) {
                            detected = '.';
                        } else if (commaVotes > 0 && dotVotes == 0) {
                            detected = ',';
                        } else {
                            detected = null;
                        }
                        // Rewriting happens only when the detected separator differs from the
                        // current one. Text between tokens is copied, malformed tokens stay,
                        // ambiguous tokens whose separator disagrees with the detection become
                        // grouping, grouping separators are dropped and the decimal separator is
                        // swapped. With current ',' and the tokens '1,234.5' and '2,000', dot
                        // wins, giving '1234,5' and '2000'.
                        if (detected != null && detected.charValue() != decimalSeparator) {
                            StringBuilder builder = new StringBuilder(cleaned.length() + 4);
                            int count = tokens.size();
                            String firstOriginal = null;
                            String firstReplacement = null;
                            int position = 0;
                            int k = 0;
                            while (k < count) {
                                NumberToken token = (NumberToken) tokens.get(k);
                                k++;
                                int start = token.start;
                                String number = token.text;
                                builder.append(cleaned, position, start);
                                char detectedChar = detected;
                                String replacement;
                                if (token.malformed) {
                                    replacement = number;
                                } else {
                                    Character separator = token.decimalSeparator;
                                    if (token.ambiguous && separator != null && separator.charValue() != detectedChar) {
                                        separator = null;
                                    }
                                    if (separator == null) {
                                        replacement = number.replace(".", "").replace(",", "");
                                    } else {
                                        int lastSeparator = number.lastIndexOf(separator.charValue());
                                        replacement = number.substring(0, lastSeparator).replace(".", "").replace(",", "")
                                                + decimalSeparator + number.substring(lastSeparator + 1);
                                    }
                                }
                                // Only the first token that actually changes is remembered for the
                                // one-time notice.
                                if (firstOriginal == null && !replacement.equals(number)) {
                                    firstReplacement = replacement;
                                    firstOriginal = number;
                                }
                                builder.append(replacement);
                                position = token.end;
                            }
                            StringBuilder result = builder.append(cleaned, position, cleaned.length());
                            converted = new Triple(result.toString(), firstOriginal, firstReplacement);
                        } else {
                            converted = new Triple(cleaned, null, null);
                        }
                    }
                }
                text = (String) converted.first;
                String original = (String) converted.second;
                if (original != null) {
                    String replacement = (String) converted.third;
                    Context context = getContext();
                    SharedPreferences preferences = AppPrefs.getDefaultSharedPreferences(context);
                    String noticeKey = context.getString(R.string.const_pref_paste_notice_shown);
                    // The notice appears only the first time any paste rewrites a number: the flag
                    // is committed synchronously before the notice runnable is posted.
                    if (!preferences.getBoolean(noticeKey, false)) {
                        preferences.edit().putBoolean(noticeKey, true).commit();
                        post(new PasteNoticeRunnable(this, context, original, replacement, (byte) 1));
                    }
                }
            }
            // Multi-line text: the selection is deleted first because insertBlock inserts at the
            // selection start; caret mode 2 keeps the caret where the library puts it, and no
            // wrapping is applied.
            if (text.contains("\n")) {
                int selectionStart = getSelectionStart();
                int selectionEnd = getSelectionEnd();
                if (selectionStart != selectionEnd) {
                    getText().delete(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd));
                }
                insertBlock(text, 2, false, false);
                return;
            }
            this.pasting = true;
            insertText(text);
            this.pasting = false;
            return;
        }
    }

    /**
     * Places an overlay view over each marker's text. Titles are searched in list order, each
     * search starting where the previous match ended, so markers must be in document order; a
     * placed marker whose text is gone loses its title and its view is hidden. Without a layout, a
     * measured charWidth or the suggestion frame in the view tree, nothing happens.
     */
    public final void updateMarkers() {
        ArrayList list = this.markers;
        if (!list.isEmpty()) {
            Layout layout = getLayout();
            if (layout != null && !(this.charWidth <= 0.0F)) {
                ViewGroup group = (FrameLayout) getRootView().findViewById(R.id.suggestion_frame);
                if (group != null) {
                    String text = getText().toString();
                    int size = list.size();
                    int searchFrom = 0;
                    boolean anyMarker = false;
                    boolean anyVisible = false;
                    int index = 0;
                    int firstStart = -1;
                    int firstEnd = -1;
                    while (index < size) {
                        DropdownItem marker = (DropdownItem) list.get(index);
                        index++;
                        String markerText = marker.title;
                        // Markers whose title was dropped earlier are skipped entirely.
                        if (markerText == null) {
                            continue;
                        }
                        int start = text.indexOf(markerText, searchFrom);
                        if (start < 0) {
                            if (marker.selected) {
                                marker.title = null;
                                View view = marker.view;
                                if (view != null) {
                                    view.setVisibility(View.GONE);
                                }
                            }
                            // A marker whose text is missing still counts, so clearMarkers runs
                            // only once every marker has lost its title.
                            anyMarker = true;
                            continue;
                        }
                        int end = Math.min(text.length(), markerText.length() + start);
                        int[] range;
                        // A marker starting with a digit is widened over neighbouring digits and
                        // the library's separators, so marker text '23' inside '1,234.5' covers
                        // the whole number. Without a library the separators default to '.' and
                        // ','.
                        if (!markerText.isEmpty() && Character.isDigit(markerText.charAt(0))) {
                            // Extend the range over the whole number around the marker text.
                            char decimalSeparator;
                            if (this.calcLib != null) {
                                decimalSeparator = this.calcLib.getDecimalSeparator();
                            } else {
                                decimalSeparator = '.';
                            }
                            char thousandsSeparator;
                            if (this.calcLib != null) {
                                thousandsSeparator = this.calcLib.getThousandsSeparator();
                            } else {
                                thousandsSeparator = ',';
                            }
                            for (; start > 0; start--) {
                                char charAt = text.charAt(start - 1);
                                if (Character.isWhitespace(charAt) || !Character.isDigit(charAt)
                                        && charAt != decimalSeparator && charAt != thousandsSeparator) {
                                    break;
                                }
                            }
                            for (; end < text.length(); end++) {
                                char charAt = text.charAt(end);
                                if (Character.isWhitespace(charAt) || !Character.isDigit(charAt)
                                        && charAt != decimalSeparator && charAt != thousandsSeparator) {
                                    break;
                                }
                            }
                            range = new int[]{start, end};
                        } else {
                            range = new int[]{start, end};
                        }
                        int rangeStart = range[0];
                        searchFrom = range[1];
                        // Stop when the match runs past the layout's text, which can lag behind
                        // getText; later markers, the pending jump and the pulse wait for the next
                        // call.
                        if (searchFrom > layout.getText().length()) {
                            return;
                        }
                        // selected records that the marker has been placed at least once; position
                        // is its start offset.
                        marker.selected = true;
                        marker.position = rangeStart;
                        if (firstStart < 0) {
                            firstStart = rangeStart;
                            firstEnd = searchFrom;
                        }
                        // The geometry assumes a monospace font: x = paddingLeft + column *
                        // charWidth, minus a padding of 0.6 characters on each side. With
                        // charWidth 20, column 4 and a 3-character match, padding is 12, left is
                        // paddingLeft + 68 and the width 84. Top and height come from the whole
                        // display line.
                        int line = layout.getLineForOffset(rangeStart);
                        int column = rangeStart - layout.getLineStart(line);
                        int columns = Math.max(1, searchFrom - rangeStart);
                        Rect rect = this.lineBounds;
                        getLineBounds(line, rect);
                        int top = rect.top;
                        int height = rect.bottom - top;
                        int padding = (int) (this.charWidth * 0.6F);
                        int paddingLeft = getPaddingLeft();
                        float width = this.charWidth;
                        int left = paddingLeft + (int) (column * width) - padding;
                        int markerWidth = padding * 2 + (int) (width * columns);
                        // Each marker's view is created once: a fill of the highlight color at
                        // alpha 0x33 with a 1.5 dp stroke in the full color, a click listener, and
                        // it is added to the suggestion frame.
                        if (marker.view == null) {
                            marker.view = new View(getContext());
                            int color = getContext().getColor(R.color.marker_highlight);
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setColor(color & 0xffffff | 0x33000000);
                            drawable.setStroke((int) (getResources().getDisplayMetrics().density * 1.5F), color);
                            marker.view.setBackground(drawable);
                            marker.view.setOnClickListener(new ActionClickListener(this, marker, (byte) 2));
                            group.addView(marker.view);
                        }
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) marker.view.getLayoutParams();
                        // Layout params are rewritten only when a value changed, avoiding a layout
                        // pass on every call. A corner radius equal to the height gives a pill
                        // shape, and the pivot is centered so the pulse scales from the middle.
                        if (layoutParams == null || layoutParams.width != markerWidth || layoutParams.height != height
                                || layoutParams.leftMargin != left || layoutParams.topMargin != top) {
                            if (layoutParams == null) {
                                layoutParams = new FrameLayout.LayoutParams(markerWidth, height);
                            }
                            layoutParams.width = markerWidth;
                            layoutParams.height = height;
                            layoutParams.gravity = 0;
                            layoutParams.leftMargin = left;
                            layoutParams.topMargin = top;
                            marker.view.setLayoutParams(layoutParams);
                            GradientDrawable background = (GradientDrawable) marker.view.getBackground();
                            float floatHeight = height;
                            background.setCornerRadius(floatHeight);
                            marker.view.setPivotX(markerWidth / 2.0F);
                            marker.view.setPivotY(floatHeight / 2.0F);
                        }
                        if (marker.view.getVisibility() != 0) {
                            marker.view.setVisibility(View.VISIBLE);
                        }
                        anyMarker = true;
                        anyVisible = true;
                    }
                    // Handles one pending jump: refocus and reopen the keyboard if requested, move
                    // the library caret to the first marker, then select its range or place a
                    // caret. Clearing suppressSelection around super.setSelection keeps
                    // onSelectionChanged from syncing again, since the library caret is already
                    // set; the previous value is restored in finally.
                    if (this.pendingScroll && firstStart >= 0) {
                        this.pendingScroll = false;
                        if (this.restoreFocusPending) {
                            this.restoreFocusPending = false;
                            requestFocus();
                            restoreKeyboard();
                        }
                        this.calcLib.setCaretPos(firstStart);
                        if (this.pendingSelect && firstEnd > firstStart) {
                            int length = getText().length();
                            int selectionStart = Math.max(0, Math.min(firstStart, length));
                            int selectionEnd = Math.max(selectionStart, Math.min(firstEnd, length));
                            boolean previous = this.suppressSelection;
                            this.suppressSelection = false;
                            try {
                                super.setSelection(selectionStart, selectionEnd);
                            } finally {
                                this.suppressSelection = previous;
                            }
                        } else {
                            setCaretQuietly(firstStart);
                        }
                    }
                    // Every marker has lost its title: remove all views and reset the marker
                    // state.
                    if (!anyMarker) {
                        clearMarkers();
                        return;
                    }
                    // Start a single endless 2-second linear pulse; stopPulse first resets every
                    // view's scale to 1.
                    if (anyVisible && this.pulseAnimator == null) {
                        stopPulse();
                        (this.pulseAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(2000L);
                        this.pulseAnimator.setRepeatCount(-1);
                        this.pulseAnimator.setInterpolator(new LinearInterpolator());
                        this.pulseAnimator.addUpdateListener(new EditorUpdateListener(this, (byte) 3));
                        this.pulseAnimator.start();
                    }
                }
            }
        }
    }

    /**
     * Reapplies decorations in order: markdown markers for the current selection, bracket spans,
     * hint spans, then error lines. Calls arriving during a pass are folded into at most one extra
     * pass, a null text ends early, and the guard is cleared in finally even if a decorator
     * throws.
     */
    public final void refreshDecorations() {
        if (this.updatingDecorations) {
            this.decorationsPending = true;
            return;
        }
        this.updatingDecorations = true;
        try {
            // A second pass runs when a decoration was requested while this one was running.
            for (int pass = 0; pass < 2; pass++) {
                this.decorationsPending = false;
                Editable text = getText();
                if (text == null) {
                    return;
                }
                hideMarkdownMarkers(text, Math.min(getSelectionStart(), getSelectionEnd()),
                        Math.max(getSelectionStart(), getSelectionEnd()));
                BracketSpanHighlighter decorator = this.bracketDecorator;
                if (decorator != null) {
                    decorator.updateBrackets(this.calcLib);
                }
                HintStyler hints = this.keyboardListener;
                if (hints != null) {
                    hints.refresh(this.calcLib);
                }
                updateErrorMarkers();
                if (!this.decorationsPending) {
                    return;
                }
            }
        } finally {
            this.updatingDecorations = false;
        }
    }

    /**
     * Skipped for read-only documents and when there is no document path. The file is written when
     * documentDirty is set or fileSystemHelper reports a change; afterwards, with an activity set,
     * its handleBack runs and anything it throws is ignored. A failed save is logged and shown in
     * an alert with the exception message, or an empty string when there is none.
     */
    public final void saveDocument() {
        if (this.readOnly) {
            return;
        }
        CalcTapeActivity currentActivity;
        try {
            if (getDocumentPath() == null) {
                CommonUtils.logError("Cannot save document because it is null: External storage may not be mounted");
                return;
            }
            if (!this.documentDirty && this.fileSystemHelper.isUnchanged(getDocumentPath())) {
                return;
            }
            getDocumentPath();
            this.fileSystemHelper.save();
            this.documentDirty = false;
            currentActivity = this.activity;
            if (currentActivity == null) {
                return;
            }
        } catch (Exception e) {
            CommonUtils.logErrorWithThrowable("Could not save document", e);
            MessageDialog alert = new MessageDialog(getContext());
            alert.setTitle(R.string.error_title);
            alert.setMessageText(getContext().getString(R.string.err_file_save, e.getMessage() == null ? "" : e.getMessage()));
            alert.setPositiveButton(android.R.string.ok, new DialogButtonListener(this, (byte) 2));
            alert.showAlert();
            return;
        }
        try {
            currentActivity.handleBack();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Rebuilds the custom keyboard view from scratch. The active layout id is looked up, with the
     * '_system_phone_4x5' layout as fallback, and its default view is stored in
     * KeyboardHelper.currentKeyboardView before a new renderer is inflated and bound. The old
     * renderer and its frame are emptied first so no views of the previous keyboard stay attached.
     * Requires activity and calcLib to be set.
     */
    public final void createKeyboard() {
        CalcTapeKeyboardLayout layoutById = CalcTapeKeyboardLayouts.getLayoutById(KeyboardHelper.getActiveKeyboardId());
        KeyboardHelper.currentKeyboardView = (layoutById == null
                ? CalcTapeKeyboardLayouts.getLayoutById("_system_phone_4x5") : layoutById).getDefaultView();
        KeyboardRenderer renderer = this.keyboardRenderer;
        if (renderer != null) {
            ViewGroup keyboardFrame = renderer.getKeyboardFrame();
            if (keyboardFrame != null) {
                keyboardFrame.removeAllViews();
            }
            this.keyboardRenderer.removeAllViews();
            this.keyboardRenderer = null;
        }
        this.keyboardRenderer = (KeyboardRenderer) ((LayoutInflater) getContext().getSystemService("layout_inflater"))
                .inflate(R.layout.keyboard_renderer, null);
        this.keyboardRenderer.bindEditor(this);
        View mainLayout = getRootView().findViewById(R.id.mainLayout);
        // With a sidebar layout the main area gets weight 0.8 while the keyboard shows;
        // collapseKeyboardFrame sets it to 0.7.
        if (mainLayout != null && mainLayout.getVisibility() == 0 && ViewUtils.hasSidebarLayout()) {
            ((LinearLayout.LayoutParams) ((LinearLayout) mainLayout).getLayoutParams()).weight = 0.8F;
        }
        if (this.animateNextKeyboardChange) {
            this.animateNextKeyboardChange = false;
            // Animate the opening only when requested, when the keyboard is currently hidden, and
            // unless orientation type is 2 with a layout other than 'Keyboard-Bottom Layout'. The
            // frame's configured weight is the target: it is zeroed, then animated from 0 back to
            // it over 200 ms.
            if ((CalcTapeApp.getOrientationType() != 2 || ViewUtils.getLandscapeLayout().equals("Keyboard-Bottom Layout"))
                    && this.keyboardState == KeyboardState.NO_KEYBOARD_VISIBLE) {
                ValueAnimator animator = this.keyboardAnimator;
                if (animator != null) {
                    animator.cancel();
                }
                FrameLayout frameLayout = (FrameLayout) getRootView().findViewById(R.id.keyboardLayout);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
                float weight = layoutParams.weight;
                layoutParams.weight = 0.0F;
                (this.keyboardAnimator = ValueAnimator.ofFloat(0.0F, weight)).setDuration(200L);
                this.keyboardAnimator.setInterpolator(new DecelerateInterpolator());
                this.keyboardAnimator.addUpdateListener(new WeightUpdateListener(layoutParams, frameLayout, (byte) 0));
                this.keyboardAnimator.addListener(new EditorAnimatorListener(this, (byte) 5));
                this.keyboardAnimator.start();
            }
        }
        // The toolbar title shows the library's current result.
        this.activity.resizeToolbarButtons(R.id.toolbar_top);
        KeyboardHelper.setToolbarTitle((CalcTapeToolbar) getRootView().findViewById(R.id.toolbar), this.calcLib.getCurrentResult());
    }

    /**
     * Moves the caret without the library sync in onSelectionChanged; the previous flag value is
     * restored in finally even if setSelection throws.
     */
    public final void setCaretQuietly(int position) {
        boolean previous = this.suppressSelection;
        this.suppressSelection = false;
        try {
            setSelection(position);
        } finally {
            this.suppressSelection = previous;
        }
    }

    public final void setSelectionRange(int start, int end) {
        if (this.selectionMode) {
            setSelection(start, end);
            return;
        }
        setSelection(end, end);
    }

    /**
     * Each show method rebuilds the keyboard before changing keyboardState, so createKeyboard
     * still sees the old state and animates only when the keyboard was hidden.
     */
    public final void showKeyboardK1() {
        createKeyboard();
        applyKeyboardState(KeyboardState.KEYBOARD_K1_VISIBLE);
    }

    public final void showKeyboardK2() {
        createKeyboard();
        applyKeyboardState(KeyboardState.KEYBOARD_K2_VISIBLE);
    }

    public final void showKeyboardNav() {
        createKeyboard();
        applyKeyboardState(KeyboardState.KEYBOARD_NAV_VISIBLE);
    }

    /**
     * Acts only while no keyboard is visible and one was remembered; the remembered state's
     * ordinal picks the keyboard: 1 is K1, 2 the system keyboard, 3 K2, 4 navigation, anything
     * else K1.
     */
    public final void restoreKeyboard() {
        if (this.keyboardState == KeyboardState.NO_KEYBOARD_VISIBLE) {
            KeyboardState last = this.lastVisibleKeyboard;
            if (last != null) {
                switch (last.ordinal()) {
                    case 1:
                        showKeyboardK1();
                        break;
                    case 2:
                        showSystemKeyboard();
                        break;
                    case 3:
                        showKeyboardK2();
                        break;
                    case 4:
                        showKeyboardNav();
                        break;
                    default:
                        showKeyboardK1();
                        break;
                }
            }
        }
    }

    /**
     * Line actions exist only for sum and divider lines; for other lines the suggestion view is
     * hidden at once, otherwise the runnable is posted to run later on the UI thread.
     */
    public final void updateLineActions(int line) {
        boolean isSumLine = this.calcLib.isSumLine(line);
        boolean isDivider = this.calcLib.getLineType(line) == CalcTapeLineType.LT_Divider;
        if (!isDivider && !isSumLine) {
            this.suggestionView.setVisibility(View.GONE);
            return;
        }
        post(new LineActionsRunnable(this, line, isSumLine, isDivider));
    }

    /**
     * Stores the state, restyles the toolbar for it and recolors the apply button with the
     * operator color.
     */
    public final void applyKeyboardState(KeyboardState state) {
        setKeyboardStatus(state);
        KeyboardHelper.updateToolbarForKeyboard((CalcTapeToolbar) getRootView().findViewById(R.id.toolbar), this.keyboardState);
        TextView label = (TextView) getRootView().findViewById(R.id.toolbar_btn_apply);
        if (label != null) {
            KeyboardHelper.styleButtonBackground(label, ThemeColors.operatorColor, 0);
        }
    }

    /**
     * hideCustomKeyboard may set the state to hidden, so the system state is set last. Flag 2 is
     * InputMethodManager.SHOW_FORCED.
     */
    public final void showSystemKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService("input_method");
        hideCustomKeyboard();
        requestFocus();
        inputMethodManager.showSoftInput(this, 2);
        setKeyboardStatus(KeyboardState.SYSTEM_KEYBOARD_VISIBLE);
        KeyboardHelper.updateToolbarForKeyboard((CalcTapeToolbar) getRootView().findViewById(R.id.toolbar), this.keyboardState);
    }

    /**
     * Cancels the pulse and resets every marker view to scale 1 so no view stays mid-pulse.
     */
    public final void stopPulse() {
        ValueAnimator animator = this.pulseAnimator;
        if (animator != null) {
            animator.cancel();
            this.pulseAnimator = null;
        }
        ArrayList list = this.markers;
        int size = list.size();
        int index = 0;
        while (index < size) {
            DropdownItem marker = (DropdownItem) list.get(index);
            index++;
            View view = marker.view;
            if (view != null) {
                view.setScaleX(1.0F);
                marker.view.setScaleY(1.0F);
            }
        }
    }

    /**
     * Only the custom keyboards are hidden for a dialog and reopened by its dismiss listener; with
     * the system keyboard or none, the dialog is left untouched.
     */
    public final void prepareDialog(MessageDialog dialog) {
        KeyboardState state = getKeyboardState();
        if (state != KeyboardState.KEYBOARD_K1_VISIBLE && state != KeyboardState.KEYBOARD_K2_VISIBLE
                && state != KeyboardState.KEYBOARD_NAV_VISIBLE) {
            return;
        }
        hideKeyboard();
        dialog.dismissListener = new KeyboardRestoreListener(this, state);
    }

    /**
     * Rebuilds the widget text after a library-side change. The caret is read from the library
     * first because setText moves the selection; the watcher is detached so setText is not fed
     * back, and reattached before the caret is restored. Marks the document dirty and refreshes
     * the options menu, so activity must be set.
     */
    public final void syncFromLib() {
        detachTextWatcher();
        this.suppressSelection = false;
        int caretPos = this.calcLib.getCaretPos();
        this.externalEditor.setEditable(CalcTapeUtils.buildStyledText(this.calcLib));
        setText(decorate(this.externalEditor.getEditable()));
        refreshDecorations();
        this.suppressSelection = true;
        attachTextWatcher();
        setCaretQuietly(caretPos);
        KeyboardHelper.setToolbarTitle((CalcTapeToolbar) getRootView().findViewById(R.id.toolbar), this.calcLib.getCurrentResult());
        watchLayout();
        this.documentDirty = true;
        this.activity.invalidateOptionsMenu();
    }

    /**
     * Ignored while an open or close animation runs; otherwise the next change is animated and the
     * keyboard is hidden or the last one restored.
     */
    public final void toggleKeyboard() {
        ValueAnimator animator = this.keyboardAnimator;
        if (animator != null && animator.isRunning()) {
            return;
        }
        this.animateNextKeyboardChange = true;
        if (this.keyboardState != KeyboardState.NO_KEYBOARD_VISIBLE) {
            hideKeyboard();
            return;
        }
        restoreKeyboard();
    }

    /**
     * Recalculates every line in order, then rebuilds the text through syncFromLib, which also
     * marks the document dirty.
     */
    public final void recalculateAll() {
        int lineCount = this.calcLib.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            this.calcLib.reCalc(i);
        }
        syncFromLib();
    }

    /**
     * Pairs with attachTextWatcher: between the two, edits are not reported to textWatcher and
     * onSelectionChanged skips the library sync.
     */
    public final void detachTextWatcher() {
        removeTextChangedListener(this.textWatcher);
        this.suppressSelection = false;
    }

    /**
     * Pushes preferences into calcLib. Separators follow the default locale's DecimalFormatSymbols
     * and trigger a full recalculation when they change. Decimals, feed, rounding, thousands
     * separator and digit grouping are each sent only when they differ from the cached value, and
     * recalculate only when a previous value existed. Unparsable numbers fall back to 2 decimals,
     * 10 feed lines and rounding preference 1.
     */
    public final void applyPreferences() {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        char decimalSeparator = decimalFormatSymbols.getDecimalSeparator();
        char groupingSeparator = decimalFormatSymbols.getGroupingSeparator();
        CalcTapeLib calcTapeLib = this.calcLib;
        if (calcTapeLib != null
                && (calcTapeLib.getDecimalSeparator() != decimalSeparator || this.calcLib.getThousandsSeparator() != groupingSeparator)) {
            this.calcLib.setNewSeparators(decimalSeparator, groupingSeparator);
            recalculateAll();
        }
        SharedPreferences preferences = AppPrefs.getDefaultSharedPreferences(getContext());
        if (preferences != null) {
            this.showLineNumbers = preferences.getBoolean(getContext().getString(R.string.const_pref_showLines), false);
            int decimalCount = 2;
            try {
                decimalCount = Integer.parseInt(preferences.getString(getContext().getString(R.string.const_pref_decimal_place_preference), "2"));
            } catch (NumberFormatException ignored) {
            }
            Integer currentDecimals = this.decimals;
            if (currentDecimals == null || currentDecimals.intValue() != decimalCount) {
                this.calcLib.setDecimals(decimalCount);
                if (this.decimals != null) {
                    recalculateAll();
                }
                this.decimals = decimalCount;
            }
            int feedLines = 10;
            try {
                feedLines = Integer.parseInt(preferences.getString(getContext().getString(R.string.const_pref_feed_preference), "10"));
            } catch (NumberFormatException ignored) {
            }
            Integer currentFeed = this.feed;
            if (currentFeed == null || currentFeed.intValue() != feedLines) {
                this.calcLib.setFeed(feedLines);
                if (this.feed != null) {
                    recalculateAll();
                }
                this.feed = feedLines;
            }
            int rounding = 1;
            try {
                rounding = Integer.parseInt(preferences.getString(getContext().getString(R.string.const_pref_rounding_preference), String.valueOf(1)));
            } catch (NumberFormatException ignored) {
            }
            Integer currentRounding = this.roundMode;
            if (currentRounding == null || currentRounding.intValue() != rounding) {
                // Rounding cases: 0 rounds nothing, 1 only results, 2 lines and results, 3 only
                // final sums; any other index rounds lines and results.
                switch (RoundingModes.switchIndex(RoundingModes.fromPreference(rounding))) {
                    case 0:
                        this.calcLib.setRoundLines(false);
                        this.calcLib.setRoundResults(false);
                        this.calcLib.setRoundFinalSumsOnly(false);
                        break;
                    case 1:
                        this.calcLib.setRoundLines(false);
                        this.calcLib.setRoundResults(true);
                        this.calcLib.setRoundFinalSumsOnly(false);
                        break;
                    case 2:
                        this.calcLib.setRoundLines(true);
                        this.calcLib.setRoundResults(true);
                        this.calcLib.setRoundFinalSumsOnly(false);
                        break;
                    case 3:
                        this.calcLib.setRoundLines(false);
                        this.calcLib.setRoundResults(false);
                        this.calcLib.setRoundFinalSumsOnly(true);
                        break;
                    default:
                        this.calcLib.setRoundLines(true);
                        this.calcLib.setRoundResults(true);
                        this.calcLib.setRoundFinalSumsOnly(false);
                        break;
                }
                if (this.roundMode != null) {
                    recalculateAll();
                }
                this.roundMode = rounding;
            }
            // The font size is stored as a string, with 16 as default.
            setTextSize(Float.parseFloat(preferences.getString(getContext().getString(R.string.const_pref_font_size_pref), "16")));
            int parseColor = Color.parseColor(preferences.getString(getContext().getString(R.string.const_pref_lineColor), "#8050a8ff"));
            // The same paint draws the gutter's ruled lines and measures charWidth with the
            // monospace font at the new text size, so this must follow setTextSize.
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(parseColor);
            paint.setTextSize(getTextSize());
            paint.setTypeface(FontLoader.load(CalcTapeApp.getAppContext(), "fonts/CalcTapeSansMono.otf"));
            this.charWidth = paint.measureText("0");
            this.gutter.linePaint = paint;
            boolean showThousandsSeparator = preferences.getBoolean(getContext().getString(R.string.pref_key_show_thousands_separator), true);
            Boolean currentShowThousands = this.showThousands;
            if (currentShowThousands == null || currentShowThousands.booleanValue() != showThousandsSeparator) {
                this.calcLib.setShowThousandsSeparator(showThousandsSeparator);
                if (this.showThousands != null) {
                    recalculateAll();
                }
                this.showThousands = showThousandsSeparator;
            }
            String groupingKey = getContext().getString(R.string.pref_key_digital_grouping);
            boolean indianGrouping;
            // Grouping is initialized once from the locale: the first app locale's language 'hi'
            // or 'bn', or, with no app locales, a country code in the listed set. The result is
            // stored together with an initialized flag, so a later user choice is kept.
            if (!preferences.getBoolean("indian_grouping_initialized", false)) {
                // Default to Indian digit grouping for the locales that use it.
                LocaleListCompat locales = AppCompatDelegate.getApplicationLocales();
                if (!locales.isEmpty()) {
                    String language = locales.get(0).getLanguage();
                    indianGrouping = "hi".equals(language) || "bn".equals(language);
                } else {
                    String country = KeyboardHelper.getCountryCode().toUpperCase();
                    indianGrouping = Arrays.asList(new String[]{"IN", "PK", "BD", "NP", "LK", "MM"}).contains(country);
                }
                preferences.edit().putBoolean(groupingKey, indianGrouping).putBoolean("indian_grouping_initialized", true).apply();
            } else {
                indianGrouping = preferences.getBoolean(groupingKey, false);
            }
            Boolean currentGrouping = this.digitalGrouping;
            if (currentGrouping == null || currentGrouping.booleanValue() != indianGrouping) {
                this.calcLib.setDigitalGrouping(indianGrouping);
                if (this.digitalGrouping != null) {
                    recalculateAll();
                }
                this.digitalGrouping = indianGrouping;
            }
            boolean suggestions = preferences.getBoolean(getContext().getString(R.string.const_pref_suggestions), false);
            int inputType = getInputType();
            // 0x80000 is InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS: enabling suggestions clears it,
            // disabling sets it.
            setRawInputType(suggestions ? ~0x80000 & inputType : 0x80000 | inputType);
        }
    }

    /**
     * Refreshes the custom keyboard's memory buttons; does nothing without a renderer, library or
     * keyboard.
     */
    public final void updateKeyboardLines() {
        KeyboardRenderer renderer = this.keyboardRenderer;
        if (renderer != null) {
            CalcTapeLib calcTapeLib = this.calcLib;
            if (calcTapeLib != null) {
                Keyboard keyboard = renderer.keyboard;
                if (keyboard != null) {
                    keyboard.updateMemoryButtons(calcTapeLib);
                }
            }
        }
    }

    /**
     * Replaces every foreground color span with one fixed color per theme, keeping each span's
     * range and flags; loadDocument uses it for read-only documents.
     */
    public final void dimTextColors() {
        int color = CalcTapeApp.isDarkTheme() ? -5592406 : -9079435;
        Editable text = getText();
        if (text != null) {
            int length = text.length();
            for (ForegroundColorSpan span : text.getSpans(0, length, ForegroundColorSpan.class)) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);
                int spanFlags = text.getSpanFlags(span);
                text.removeSpan(span);
                text.setSpan(new ForegroundColorSpan(color), spanStart, spanEnd, spanFlags);
            }
        }
    }

    /**
     * Replaces any listener registered earlier so at most one from this method is active.
     */
    public final void watchLayout() {
        if (this.layoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        }
        this.layoutListener = new LayoutListener(this, (byte) 4);
        getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    /**
     * Without a license, more than two variables in the document shows the variable-limit error as
     * a toast; nothing else is blocked here.
     */
    public final void checkVariableLimit() {
        if (!CalcTapeApp.isLicensed()) {
            List<CalcTapeVariable> allVariables = this.calcLib.getAllVariables();
            if (allVariables != null && allVariables.size() > 2) {
                FrameLayout frameLayout = (FrameLayout) getRootView().findViewById(R.id.main_area);
                ColorUtilsBase.showToast(R.color.toast_error, KeyboardHelper.getErrorText(CalcTapeErrorType.ERR_VariableLimitReached));
            }
        }
    }

    /**
     * Copies the library's grand total text and announces it; exceptions are swallowed.
     */
    public final void copyGrandTotal() {
        try {
            String grandTotalText = this.calcLib.getGrandTotalText();
            copyToClipboard(getContext().getString(R.string.grand_total_copied, grandTotalText), grandTotalText);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Copies the selected text in either selection direction and leaves selection mode. Returns
     * true only when a non-empty selection was copied; an empty selection or an exception gives
     * false.
     */
    public final boolean copySelection() {
        try {
            int selectionStart = getSelectionStart();
            int selectionEnd = getSelectionEnd();
            if (selectionStart != selectionEnd) {
                String selected = getText().toString()
                        .substring(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd));
                copyToClipboard(getContext().getString(R.string.selection_copied), selected);
                if (this.selectionMode) {
                    setSelectionMode(false);
                }
                return true;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    public CalcTapeActivity getActivity() {
        return this.activity;
    }

    @Override
    public int getAutofillType() {
        return 0;
    }

    @Override
    public AutofillValue getAutofillValue() {
        return null;
    }

    /**
     * Collects .calc file names in the file list model's order, skipping the scratch pad; the list
     * is empty when there is no file list or model.
     */
    public List<String> getCalcFileNamesInDisplayOrder() {
        ArrayList<String> names = new ArrayList<>();
        FileManagerList fileManagerList = this.fileList;
        if (fileManagerList != null) {
            FileModel model = fileManagerList.getModel();
            if (model != null) {
                for (int i = 0; i < model.getCount(); i++) {
                    TapeFileRef file = model.getPathAt(i);
                    if (!file.isScratchPad() && file.getFileName().endsWith(".calc")) {
                        names.add(file.getFileName());
                    }
                }
            }
        }
        return names;
    }

    public CalcTapeLib getCalcPad() {
        return this.calcLib;
    }

    public String getDocumentName() {
        return getDocumentPath().getFileName();
    }

    /**
     * fileSystemHelper must be set; the current document itself can be null, which saveDocument
     * checks before saving.
     */
    public TapeFileRef getDocumentPath() {
        return this.fileSystemHelper.currentDocument;
    }

    /**
     * The scratch pad gets a title localized by the library; other documents return the file name
     * stored by loadDocument.
     */
    public String getDocumentTitle() {
        TapeFileRef documentPath = getDocumentPath();
        if (documentPath != null && documentPath.isScratchPad()) {
            return CalcTapeLib.getScratchpadTitle(KeyboardHelper.getLanguageCode());
        }
        return this.documentTitle;
    }

    public AppStorage getFileSystemHelper() {
        return this.fileSystemHelper;
    }

    public KeyboardState getKeyboardState() {
        return this.keyboardState;
    }

    public KeyboardState getLastVisibleKeyboard() {
        return this.lastVisibleKeyboard;
    }

    public boolean getSelectionMode() {
        return this.selectionMode;
    }

    public KeyboardHeight getSystemKeyboardHeight() {
        return this.systemKeyboardHeight;
    }

    /**
     * Columns for wrapping inserted text. Inside a HorizontalScrollView the nearest such
     * ancestor's inner width is used, and with no width yet the screen width. The result is 90
     * percent of the character count, truncated and capped at 50: width 1080, paddings 40 and
     * charWidth 20 give 52 characters, then 46. Without a measured charWidth it is 50.
     */
    public int getWrapColumns() {
        if (this.charWidth > 0.0F) {
            int width = getWidth();
            for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent instanceof HorizontalScrollView) {
                    View view = (View) parent;
                    width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
                    break;
                }
            }
            if (width <= 0) {
                width = getResources().getDisplayMetrics().widthPixels;
            }
            if (width > 0) {
                return Math.min((int) ((int) ((width - getPaddingLeft() - getPaddingRight()) / this.charWidth) * 0.9), 50);
            }
            return 50;
        }
        return 50;
    }

    /**
     * Copies the toolbar caption, which setToolbarTitle fills with the current result; a blank
     * caption is not copied and errors are swallowed.
     */
    public final void copyLine() {
        try {
            String result = ((TextView) getRootView().findViewById(R.id.toolbar_caption)).getText().toString();
            if (result != null && !result.trim().isEmpty()) {
                copyToClipboard(getContext().getString(R.string.result_copied, result), result);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Reads every line's error from the library into errorTypes and marks the error lines for the
     * gutter.
     */
    public final void updateErrorMarkers() {
        if (this.calcLib == null) {
            return;
        }
        // Cleared first so lines whose error was fixed lose their mark; the gutter's set is
        // replaced to match and invalidate redraws it.
        this.errorTypes.clear();
        int lineCount = this.calcLib.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            CalcTapeErrorType error = this.calcLib.getLineError(i);
            if (error != null && error != CalcTapeErrorType.ERR_None) {
                this.errorTypes.put(i, error);
            }
        }
        if (this.gutter != null) {
            this.gutter.highlightedLines.clear();
            this.gutter.highlightedLines.addAll(this.errorTypes.keySet());
        }
        invalidate();
    }

    /**
     * U+2550, the double horizontal box-drawing character, is replaced by '-' in the copied text;
     * the toast is shown after the clip is set.
     */
    public final void copyToClipboard(String message, CharSequence charSequence) {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService("clipboard");
        if (charSequence != null) {
            String text = charSequence.toString();
            if (text.indexOf('\u2550') >= 0) {
                charSequence = text.replace('\u2550', '-');
            }
        }
        clipboardManager.setPrimaryClip(ClipData.newPlainText("CalcTape", charSequence));
        ColorUtilsBase.showToast(R.color.toast_info, message);
    }

    /**
     * Builds a decorated copy, leaving the given Editable unchanged. Selection 0..0 hides markdown
     * markers on every line except the first. Bracket spans for all library lines and hint spans
     * are then applied; a missing native function disables that decorator for later calls, while
     * other runtime errors only mark it failed and the copy is still returned. Null input is
     * returned as is.
     */
    public final CharSequence decorate(Editable editable) {
        if (editable == null) {
            return editable;
        }
        SpannableStringBuilder copy = new SpannableStringBuilder(editable);
        hideMarkdownMarkers(copy, 0, 0);
        BracketSpanHighlighter decorator = this.bracketDecorator;
        if (decorator != null) {
            CalcTapeLib calcTapeLib = this.calcLib;
            if (calcTapeLib != null && !decorator.nativeUnavailable) {
                try {
                    int lineCount = calcTapeLib.getLineCount();
                    CalcTapeBracketSpan[] bracketSpans;
                    // An empty document asks the library for nothing and uses the shared empty
                    // array; line starts are computed only when spans exist.
                    if (lineCount > 0) {
                        bracketSpans = calcTapeLib.getBracketSpans(0, lineCount - 1);
                    } else {
                        bracketSpans = BracketSpanHighlighter.EMPTY_SPANS;
                    }
                    int[] lineStarts;
                    if (bracketSpans.length > 0) {
                        lineStarts = BracketSpanHighlighter.computeLineStarts(lineCount, copy);
                    } else {
                        lineStarts = null;
                    }
                    decorator.crossLineFailed = lineStarts != null && BracketSpanHighlighter.refreshBracketSpans(copy, lineStarts,
                            BracketSpanHighlighter.countOpenBrackets(bracketSpans, lineCount),
                            decorator.host.getPaint().measureText("0"));
                } catch (UnsatisfiedLinkError e) {
                    decorator.nativeUnavailable = true;
                    CommonUtils.logError("brackets across lines missing in the native library: " + e.getMessage());
                } catch (RuntimeException e) {
                    decorator.crossLineFailed = true;
                    CommonUtils.logErrorWithThrowable("brackets across lines: decorating failed", e);
                }
            }
        }
        HintStyler hints = this.keyboardListener;
        if (hints != null) {
            CalcTapeLib calcTapeLib = this.calcLib;
            if (calcTapeLib != null && !hints.nativeUnavailable) {
                try {
                    SparseArray hintArray = hints.findHintRanges(calcTapeLib, copy, 0, 0, false);
                    hints.hintsFailed = hintArray != null && hints.applyHintSpans(copy, hintArray);
                } catch (UnsatisfiedLinkError e) {
                    hints.nativeUnavailable = true;
                    CommonUtils.logError("line styles missing in the native library: " + e.getMessage());
                } catch (RuntimeException e) {
                    hints.hintsFailed = true;
                    CommonUtils.logErrorWithThrowable("hints behind values: decorating failed", e);
                }
            }
        }
        return copy;
    }

    /**
     * With a caret, removes the one character before it, and at offset 0 nothing happens; with a
     * selection, removes it whichever way it was made.
     */
    public final void deleteBackward() {
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        if (selectionStart == selectionEnd) {
            if (--selectionStart > -1) {
                getText().delete(selectionStart, selectionEnd);
            }
            return;
        }
        getText().delete(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd));
    }

    /**
     * Hides the keyboard frame without removing it: invisible, height 0 and weight 100 when fill
     * is set, otherwise 0. With a sidebar layout the main area gets weight 0.7; invalidate and
     * requestLayout apply the new params.
     */
    public final void collapseKeyboardFrame(FrameLayout frameLayout, LinearLayout.LayoutParams layoutParams, boolean fill) {
        frameLayout.setVisibility(View.INVISIBLE);
        layoutParams.height = 0;
        if (fill) {
            layoutParams.weight = 100.0F;
        } else {
            layoutParams.weight = 0.0F;
        }
        View mainLayout = getRootView().findViewById(R.id.mainLayout);
        if (mainLayout != null && mainLayout.getVisibility() == 0 && ViewUtils.hasSidebarLayout()) {
            ((LinearLayout.LayoutParams) ((LinearLayout) mainLayout).getLayoutParams()).weight = 0.7F;
        }
        frameLayout.invalidate();
        frameLayout.requestLayout();
    }

    public final int getLineEndOffset(int line) {
        Layout layout = getLayout();
        if (layout != null && line >= 0 && line < layout.getLineCount()) {
            int lineEnd = layout.getLineEnd(line);
            CharSequence text = getText();
            return lineEnd > 0 && lineEnd <= text.length() && text.charAt(lineEnd - 1) == '\n' ? lineEnd - 1 : lineEnd;
        }
        return -1;
    }

    /**
     * Remembers the showing keyboard for restoreKeyboard. For the system keyboard the state is set
     * here; for custom keyboards hideCustomKeyboard sets it. Focus is requested first so the
     * editor keeps it.
     */
    public final void hideKeyboard() {
        KeyboardState state = this.keyboardState;
        KeyboardState none = KeyboardState.NO_KEYBOARD_VISIBLE;
        if (state == none) {
            return;
        }
        this.lastVisibleKeyboard = getKeyboardState();
        Objects.toString(this.lastVisibleKeyboard);
        requestFocus();
        if (this.keyboardState == KeyboardState.SYSTEM_KEYBOARD_VISIBLE) {
            hideSystemKeyboard();
            setKeyboardStatus(none);
        } else {
            hideCustomKeyboard();
        }
        KeyboardHelper.updateToolbarForKeyboard((CalcTapeToolbar) getRootView().findViewById(R.id.toolbar), this.keyboardState);
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo info) {
        return super.onCreateInputConnection(info);
    }

    /**
     * Draws in layers: bracket depth bands and rules, then rounded highlight pills, both before
     * super.onDraw so the text paints over them; the gutter's error fills and ruled lines come
     * last, on top of the text.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        BracketSpanHighlighter decorator = this.bracketDecorator;
        if (decorator != null) {
            Rect rowRect = decorator.bracketBounds;
            Rect clip = decorator.contentBounds;
            CalcTapeBracketSpan[] spans = decorator.bracketSpans;
            int[] lineStarts = decorator.lineStarts;
            Editor editor = decorator.host;
            Layout layout = editor.getLayout();
            CharSequence text = editor.getText();
            // Bracket drawing needs spans, line starts, a layout, text and a non-empty clip;
            // getClipBounds fills contentBounds with the visible area.
            if (spans.length != 0 && lineStarts.length != 0 && layout != null && text != null && canvas.getClipBounds(clip)) {
                float zeroWidth = editor.getPaint().measureText("0");
                // A changed digit width is recorded and an EditorRunnable posted, so the follow-up
                // work runs outside this draw.
                if (zeroWidth != decorator.charWidth) {
                    decorator.charWidth = zeroWidth;
                    editor.post(new EditorRunnable(editor, (byte) 0));
                }
                int background = ThemeColors.backgroundColor;
                int textColor = ThemeColors.textColor;
                int accent = ThemeColors.accentColor;
                int resultColor = ThemeColors.resultColor;
                // A theme without its own result color uses the accent; a missing rule color falls
                // back to the theme's colorAccent attribute, then to the accent color.
                if (resultColor == 0) {
                    resultColor = accent;
                }
                int variableColor = ThemeColors.variableColor;
                int highlight = ThemeColors.highlightColor;
                TypedValue typedValue = decorator.textValue;
                int ruleColor = ThemeColors.bracketRuleColor;
                if (ruleColor == 0) {
                    if (editor.getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true)) {
                        ruleColor = typedValue.data;
                    } else {
                        ruleColor = ThemeColors.accentColor;
                    }
                }
                int[] themeColors = {background, textColor, accent, ThemeColors.operatorColor, resultColor,
                        ThemeColors.commentColor, variableColor, highlight, ruleColor};
                CalcTapeThemes.BracketTones tones;
                // Tones are cached with the nine theme colors they came from and recomputed only
                // when any of them changes.
                if (decorator.bracketTones != null && Arrays.equals(themeColors, decorator.toneColors)) {
                    tones = decorator.bracketTones;
                } else {
                    // With a highlight color, the variable color moves from the level colors into
                    // the extra colors and the highlight is passed as its own array.
                    boolean withHighlight = highlight != 0;
                    try {
                        int[] levelColors;
                        if (withHighlight) {
                            levelColors = new int[]{textColor, accent, ThemeColors.operatorColor, resultColor, ThemeColors.commentColor};
                        } else {
                            levelColors = new int[]{textColor, accent, ThemeColors.operatorColor, resultColor,
                                    ThemeColors.commentColor, variableColor};
                        }
                        int[] extraColors;
                        if (withHighlight) {
                            extraColors = new int[]{variableColor};
                        } else {
                            extraColors = new int[0];
                        }
                        decorator.bracketTones = CalcTapeThemes.bracketTones(background, textColor, background, levelColors, extraColors,
                                withHighlight ? new int[]{highlight} : new int[0]);
                        // The selected span's rule color goes through ensureContrast against the
                        // background, with 3.0 as the ratio argument.
                        decorator.activeRuleColor = CalcTapeThemes.ensureContrast(ruleColor, background, 3.0);
                        decorator.toneColors = themeColors;
                        tones = decorator.bracketTones;
                    } catch (UnsatisfiedLinkError e) {
                        // Without the native function, bracket spans are emptied and the decorator
                        // disabled, so later frames skip this block.
                        decorator.nativeUnavailable = true;
                        decorator.bracketSpans = BracketSpanHighlighter.EMPTY_SPANS;
                        CommonUtils.logError("bracket tones missing in the native library: " + e.getMessage());
                        tones = null;
                    }
                }
                if (tones != null) {
                    int length = text.length();
                    int totalPaddingTop = editor.getTotalPaddingTop();
                    // Only visible rows are drawn: the clip's top and bottom become display lines,
                    // then lineIndexOf maps their start offsets to calculation lines, each of
                    // which can cover several wrapped display lines.
                    int firstVisibleLine = layout.getLineForVertical(Math.max(0, clip.top - totalPaddingTop));
                    int lastVisibleLine = layout.getLineForVertical(Math.max(0, clip.bottom - totalPaddingTop));
                    int calcLine = BracketSpanHighlighter.lineIndexOf(lineStarts, Math.min(layout.getLineStart(firstVisibleLine), length));
                    int lastCalcLine = BracketSpanHighlighter.lineIndexOf(lineStarts, Math.min(layout.getLineStart(lastVisibleLine), length));
                    float left = editor.getTotalPaddingLeft();
                    float right = layout.getWidth() + left;
                    for (; calcLine <= lastCalcLine; calcLine++) {
                        // Collect the spans covering this line, sorted by depth.
                        int count = 0;
                        for (int candidate = 0; candidate < spans.length; candidate++) {
                            if (spans[candidate].covers(calcLine)) {
                                int[] order = decorator.order;
                                // The shared order array doubles when full, and the inner loop
                                // shifts deeper entries up so the array stays sorted shallowest
                                // first.
                                if (count == order.length) {
                                    decorator.order = Arrays.copyOf(order, count * 2);
                                }
                                int nextCount = count + 1;
                                for (; count > 0; count--) {
                                    int[] sorted = decorator.order;
                                    int previous = sorted[count - 1];
                                    if (spans[previous].depth <= spans[candidate].depth) {
                                        break;
                                    }
                                    sorted[count] = previous;
                                }
                                decorator.order[count] = candidate;
                                count = nextCount;
                            }
                        }
                        if (count != 0) {
                            // A calculation line covers the display lines from the one holding its
                            // start to the one holding the character before the next line's start;
                            // the last line runs to the layout's end.
                            int displayLine = layout.getLineForOffset(Math.min(lineStarts[calcLine], length));
                            int nextCalcLine = calcLine + 1;
                            int lastDisplayLine;
                            if (nextCalcLine < lineStarts.length) {
                                lastDisplayLine = layout.getLineForOffset(Math.min(lineStarts[nextCalcLine] - 1, length));
                            } else {
                                lastDisplayLine = layout.getLineCount() - 1;
                            }
                            for (; displayLine <= lastDisplayLine; displayLine++) {
                                editor.getLineBounds(displayLine, rowRect);
                                float top = rowRect.top;
                                float bottom = rowRect.bottom;
                                Paint rulePaint = decorator.bracketPaint;
                                Paint fillPaint = decorator.fillPaint;
                                // Bands end one digit past the outermost span's start width,
                                // clipped to the layout width, and each deeper level pulls its
                                // right edge in by one step, up to two steps.
                                float innerRight = Math.min(left + decorator.startWidths[decorator.order[0]] + zeroWidth, right);
                                float step = Math.max(1, Math.round(zeroWidth / 3.0F));
                                // Each depth's band starts (2 * level + 1) digit widths from the
                                // left and is drawn only where the next deeper band does not cover
                                // it. With digit width 20 and depths 1 and 2, the outer band
                                // starts at 20 and the inner at 60, so the outer is drawn from 20
                                // to 60 plus a 7-pixel strip at the right, step being round(20 /
                                // 3). Odd and even depths alternate toneA and toneB.
                                if (tones.alpha > 0.0) {
                                    int k = 0;
                                    while (k < count) {
                                        int depth = spans[decorator.order[k]].depth;
                                        int level = depth - 1;
                                        float bandLeft = (level * 2 + 1) * zeroWidth + left;
                                        float bandRight = innerRight - Math.min(level, 2) * step;
                                        fillPaint.setColor(depth % 2 == 1 ? tones.toneA : tones.toneB);
                                        k++;
                                        if (k < count) {
                                            int innerLevel = spans[decorator.order[k]].depth - 1;
                                            float innerLeft = (innerLevel * 2 + 1) * zeroWidth + left;
                                            float innerBandRight = innerRight - Math.min(innerLevel, 2) * step;
                                            if (innerLeft > bandLeft) {
                                                canvas.drawRect(bandLeft, top, innerLeft, bottom, fillPaint);
                                            }
                                            if (bandRight > innerBandRight) {
                                                canvas.drawRect(innerBandRight, top, bandRight, bottom, fillPaint);
                                            }
                                        } else if (bandRight > bandLeft) {
                                            canvas.drawRect(bandLeft, top, bandRight, bottom, fillPaint);
                                        }
                                    }
                                }
                                float density = editor.getResources().getDisplayMetrics().density;
                                float ruleWidth = Math.max(1, Math.round(density));
                                float dash = density * 2.0F;
                                for (int k = 0; k < count; k++) {
                                    int spanIndex = decorator.order[k];
                                    CalcTapeBracketSpan span = spans[spanIndex];
                                    // No rule on the line holding the opening bracket. The rule
                                    // sits in the middle of its depth's column: x = floor((2 *
                                    // (depth - 1) + 1.5) * digit width + left - ruleWidth / 2), so
                                    // depth 1, width 20, a 2-pixel rule and left 0 give 29. The
                                    // selected span uses the contrast-adjusted color.
                                    if (calcLine != span.openLine) {
                                        rulePaint.setColor(spanIndex == decorator.selected ? decorator.activeRuleColor : tones.rule);
                                        float x = (float) Math.floor(((span.depth - 1) * 2 + 1.5F) * zeroWidth + left
                                                - ruleWidth / 2.0F);
                                        if (!span.isOpen()) {
                                            canvas.drawRect(x, top, x + ruleWidth, bottom, rulePaint);
                                        } else {
                                            // Unclosed brackets get a dashed rule.
                                            float period = dash * 2.0F;
                                            // Dashes are aligned to multiples of the period in
                                            // view coordinates, so the pattern continues across
                                            // row boundaries; each dash is clipped to its row.
                                            for (float y = top - top % period; y < bottom; y += period) {
                                                float from = Math.max(y, top);
                                                float to = Math.min(y + dash, bottom);
                                                if (to > from) {
                                                    canvas.drawRect(x, from, x + ruleWidth, to, rulePaint);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Pills are drawn only for HighlightSpans in the visible rows that start and end on one
        // display line; they extend 0.3 text sizes left and right and 0.12 beyond ascent and
        // descent, with corner radius 35 percent of the height.
        int highlightColor = ThemeColors.highlightColor;
        if (highlightColor != 0) {
            Spanned text = getText();
            Layout layout = getLayout();
            if (layout != null && text != null) {
                Rect clip = this.clipRect;
                if (canvas.getClipBounds(clip)) {
                    int totalPaddingTop = getTotalPaddingTop();
                    int firstLine = layout.getLineForVertical(Math.max(0, clip.top - totalPaddingTop));
                    int lastLine = layout.getLineForVertical(Math.max(0, clip.bottom - totalPaddingTop));
                    HighlightSpan[] spans = text.getSpans(layout.getLineStart(firstLine),
                            layout.getLineEnd(lastLine), HighlightSpan.class);
                    if (spans.length != 0) {
                        if (this.decorationPaint == null) {
                            (this.decorationPaint = new Paint(1)).setStyle(Paint.Style.FILL);
                        }
                        this.decorationPaint.setColor(highlightColor);
                        float paddingLeft = getTotalPaddingLeft();
                        float padX = getTextSize() * 0.3F;
                        float padY = getTextSize() * 0.12F;
                        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
                        for (HighlightSpan span : spans) {
                            int spanStart = text.getSpanStart(span);
                            int spanEnd = text.getSpanEnd(span);
                            if (spanStart >= 0 && spanEnd > spanStart) {
                                int line = layout.getLineForOffset(spanStart);
                                if (line == layout.getLineForOffset(spanEnd)) {
                                    float baseline = getLineBounds(line, this.lineRect);
                                    float left = layout.getPrimaryHorizontal(spanStart) + paddingLeft - padX;
                                    float top = fontMetrics.ascent + baseline - padY;
                                    float right = layout.getPrimaryHorizontal(spanEnd) + paddingLeft + padX;
                                    float bottom = baseline + fontMetrics.descent + padY;
                                    RectF rect = this.textRect;
                                    rect.set(left, top, right, bottom);
                                    float radius = rect.height() * 0.35F;
                                    canvas.drawRoundRect(rect, radius, radius, this.decorationPaint);
                                }
                            }
                        }
                    }
                }
            }
        }
        super.onDraw(canvas);
        // The gutter covers at least as many rows as fit in the view's height. Error lines get a
        // fill and, with showLineNumbers on, each row a ruled line one pixel under its baseline;
        // bounds.left is moved left by the padding so both reach the view's left edge.
        LinedPaper paper = this.gutter;
        if (paper != null) {
            Editor editor = paper.editor;
            int height = editor.getHeight();
            int lineHeight = editor.getLineHeight();
            int visibleLines = height / lineHeight;
            int totalLines = editor.getLineCount() > visibleLines ? editor.getLineCount() : visibleLines;
            Rect bounds = paper.rowBounds;
            Paint linePaint = paper.linePaint;
            int lineCount = editor.getLineCount();
            int baseline = 0;
            for (int line = 0; line < lineCount && line < totalLines; line++) {
                baseline = editor.getLineBounds(line, bounds);
                bounds.left -= editor.getPaddingLeft();
                if (((Set) paper.highlightedLines).contains(line)) {
                    canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, paper.highlightPaint);
                }
                if (editor.showLineNumbers) {
                    float x = bounds.left;
                    float y = baseline + 1;
                    canvas.drawLine(x, y, bounds.right, y, linePaint);
                }
            }
            if (editor.showLineNumbers) {
                // Continue the ruled lines below the last text line.
                int y;
                // Spacing is one line height; with no text the first extra line sits one line
                // height below the top padding.
                if (lineCount > 0) {
                    y = baseline + lineHeight;
                } else {
                    y = editor.getPaddingTop() + lineHeight;
                }
                for (; lineCount < totalLines; lineCount++) {
                    float x = bounds.left;
                    float lineY = y + 1;
                    canvas.drawLine(x, lineY, bounds.right, lineY, linePaint);
                    y += lineHeight;
                }
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Read-only documents let a fixed set of key codes through, and with Ctrl a second set;
        // any other key opens the feature gate dialog and is consumed.
        if (this.readOnly) {
            if (keyCode != 21 && keyCode != 22 && keyCode != 19 && keyCode != 20 && keyCode != 122 && keyCode != 123
                    && keyCode != 92 && keyCode != 93 && keyCode != 278 && keyCode != 4 && keyCode != 61) {
                if (keyEvent.isCtrlPressed() && (keyCode == 31 || keyCode == 29 || keyCode == 21 || keyCode == 22
                        || keyCode == 19 || keyCode == 20)) {
                    return super.onKeyDown(keyCode, keyEvent);
                }
                MessageDialog.showFeatureGate(this.activity, 2131951879);
                return true;
            }
            return super.onKeyDown(keyCode, keyEvent);
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Clears the exact width so the next unconstrained measure relies on the cached width
        // alone.
        this.measuredWidth = 0;
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec modes: 1073741824 is EXACTLY, whose size is remembered; 0 is UNSPECIFIED,
        // which reuses the width from the first unconstrained pass, widened to at least the last
        // exact width, as an exact spec. The first unspecified measure after a reset stores its
        // result, keeping the width stable until the text changes or a layout is requested.
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        boolean usedCached;
        if (mode == 1073741824) {
            this.measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            usedCached = false;
        } else if (mode == 0) {
            int cached = this.cachedWrapColumns;
            if (cached >= 0) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.max(cached, this.measuredWidth), 1073741824);
                usedCached = true;
            } else {
                usedCached = false;
            }
        } else {
            usedCached = false;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mode == 0 && !usedCached) {
            this.cachedWrapColumns = getMeasuredWidth();
        }
    }

    /**
     * Passes null instead of the saved state, so the framework does not restore text or selection;
     * content comes from loadDocument and syncFromLib.
     */
    @Override
    public final void onRestoreInstanceState(Parcelable parcelable) {
        super.onRestoreInstanceState(null);
    }

    /**
     * Acts only when the arguments match the current selection. The library sync runs for a
     * collapsed caret when no text change is pending and suppressSelection is set; afterwards
     * suppressSelection is set again, the toolbar shows the current result, memory buttons refresh
     * and decorations follow the new selection.
     */
    @Override
    public final void onSelectionChanged(int selStart, int selEnd) {
        if (selStart == getSelectionStart() && selEnd == getSelectionEnd()) {
            CalcTapeLib calcTapeLib = this.calcLib;
            if (calcTapeLib != null) {
                if (!this.textWatcher.pendingTextChange && this.suppressSelection) {
                    if (selStart > -1 && selStart == selEnd) {
                        // The line the watcher was editing takes precedence over the library's
                        // caret line as the line being left, and is consumed here.
                        int previousLine = this.textWatcher.editLine >= 0 ? this.textWatcher.editLine : calcTapeLib.getCaretLineIndex();
                        this.textWatcher.editLine = -1;
                        this.calcLib.setCaretPos(selStart);
                        this.calcLib.getCaretPos();
                        int currentLine = this.calcLib.getCaretLineIndex();
                        boolean synced;
                        if (previousLine != currentLine
                                && this.calcLib.getLineType(previousLine) != CalcTapeLineType.LT_Text) {
                            // Leaving a calculation line: recalculate or reformat it.
                            this.calcLib.setExternalEditorNeedsSync(false);
                            // The recalculation joins the previous undo transaction instead of
                            // forming its own.
                            this.calcLib.beginUndoTransactionMergingIntoPrevious();
                            // A sum line recalculates from the line two above it, a divider from
                            // the line above, a complete calculation from itself; a plain number
                            // line is only reformatted, and a missing native bracket-hint function
                            // is logged instead of thrown.
                            if (this.calcLib.isSumLine(previousLine)) {
                                this.calcLib.reCalc(previousLine - 2);
                            } else if (this.calcLib.getLineType(previousLine) == CalcTapeLineType.LT_Divider) {
                                this.calcLib.reCalc(previousLine - 1);
                            } else if (this.calcLib.isCompleteCalculation(previousLine)) {
                                this.calcLib.reCalc(previousLine);
                            } else if (this.calcLib.getLineType(previousLine) == CalcTapeLineType.LT_Number) {
                                CalcTapeLib lib = this.calcLib;
                                lib.formatLine(previousLine, lib.isSumLine(previousLine));
                                try {
                                    this.calcLib.refreshBracketHints(previousLine);
                                } catch (UnsatisfiedLinkError e) {
                                    CommonUtils.logError("refreshBracketHints missing in the native library: " + e.getMessage());
                                }
                            }
                            this.calcLib.endUndoTransaction();
                            // When the library changed the text, the widget is rebuilt with the
                            // watcher detached, which also makes the nested onSelectionChanged
                            // from setSelection skip the sync; the caret line is re-read because
                            // the rebuild can move it.
                            if (this.calcLib.getExternalEditorNeedsSync()) {
                                detachTextWatcher();
                                this.textWatcher.reset();
                                setText(decorate(this.externalEditor.getEditable()));
                                refreshDecorations();
                                setSelection(this.calcLib.getCaretPos());
                                attachTextWatcher();
                                currentLine = this.calcLib.getCaretLineIndex();
                                synced = true;
                            } else {
                                synced = false;
                            }
                        } else {
                            synced = false;
                        }
                        // Without a rebuild, a line change still refreshes the styled text through
                        // the watcher.
                        if (previousLine != currentLine && !synced) {
                            this.textWatcher.syncStyledText(false);
                        }
                        // The caret landing on a line other than the one the literal operator was
                        // armed on disarms it.
                        if (this.literalOperatorArmed) {
                            int armedLine = this.literalOperatorLine;
                            if (armedLine >= 0 && currentLine != armedLine) {
                                setLiteralOperatorArmed(false);
                            }
                        }
                        updateLineActions(currentLine);
                        // A pending check shows the new line's error text as a toast, checks the
                        // variable limit on a variable definition, then clears itself.
                        if (this.pendingErrorCheck) {
                            CalcTapeErrorType errorType = (CalcTapeErrorType) this.errorTypes.get(currentLine);
                            if (errorType != null) {
                                String message = KeyboardHelper.getErrorText(errorType);
                                if (!message.isEmpty()) {
                                    FrameLayout frameLayout = (FrameLayout) getRootView().findViewById(R.id.main_area);
                                    ColorUtilsBase.showToast(R.color.toast_error, message);
                                }
                            }
                            if (this.calcLib.getLineType(currentLine) == CalcTapeLineType.LT_VarDef) {
                                checkVariableLimit();
                            }
                            this.pendingErrorCheck = false;
                        }
                    }
                }
                this.suppressSelection = true;
                KeyboardHelper.setToolbarTitle((CalcTapeToolbar) getRootView().findViewById(R.id.toolbar), this.calcLib.getCurrentResult());
                KeyboardRenderer renderer = this.keyboardRenderer;
                if (renderer != null) {
                    CalcTapeLib lib = this.calcLib;
                    Keyboard keyboard = renderer.keyboard;
                    if (keyboard != null) {
                        keyboard.updateMemoryButtons(lib);
                    }
                }
            }
            // Decorations are refreshed after each matching selection change because markdown
            // markers show only on selected lines.
            super.onSelectionChanged(selStart, selEnd);
            refreshDecorations();
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
        // Any text change drops the cached unconstrained width.
        this.cachedWrapColumns = -1;
        super.onTextChanged(charSequence, start, lengthBefore, lengthAfter);
    }

    @Override
    public final boolean onTextContextMenuItem(int id) {
        // Read-only documents refuse paste and cut with the feature gate dialog. Paste always goes
        // through pasteFromClipboard for separator conversion and line handling; the cutting flag
        // is set only during the framework's cut.
        if (this.readOnly && (id == android.R.id.paste || id == android.R.id.cut)) {
            MessageDialog.showFeatureGate(this.activity, 2131951879);
            return false;
        }
        if (id == android.R.id.paste) {
            pasteFromClipboard();
            return true;
        }
        if (id == android.R.id.cut) {
            this.cutting = true;
        }
        boolean handled = super.onTextContextMenuItem(id);
        if (id == android.R.id.cut) {
            this.cutting = false;
        }
        // After a successful copy or cut, U+2550 in the clip is replaced by '-', keeping the
        // clip's label; on failure the clip stays as the framework left it.
        if (handled && (id == android.R.id.copy || id == android.R.id.cut)) {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService("clipboard");
                if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
                    ClipData primaryClip = clipboardManager.getPrimaryClip();
                    if (primaryClip != null && primaryClip.getItemCount() != 0) {
                        CharSequence text = primaryClip.getItemAt(0).getText();
                        if (text != null) {
                            String copied = text.toString();
                            if (copied.indexOf('\u2550') >= 0) {
                                clipboardManager.setPrimaryClip(ClipData.newPlainText(primaryClip.getDescription() != null
                                        ? primaryClip.getDescription().getLabel() : "CalcTape",
                                        copied.replace('\u2550', '-')));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return handled;
    }

    /**
     * Besides closing the input method, it stops the editor from showing one on focus, so focusing
     * later does not reopen it; the caret stays visible.
     */
    public final void hideSystemKeyboard() {
        ((InputMethodManager) getContext().getSystemService("input_method"))
                .hideSoftInputFromWindow(getWindowToken(), 0);
        setCursorVisible(true);
        setShowSoftInputOnFocus(false);
    }

    /**
     * Stops the pulse, cancels pending jumps, unregisters the selection layout listener, detaches
     * every marker view from its parent and empties the list.
     */
    public final void clearMarkers() {
        stopPulse();
        this.pendingScroll = false;
        this.pendingSelect = false;
        this.restoreFocusPending = false;
        if (this.selectionLayoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this.selectionLayoutListener);
            this.selectionLayoutListener = null;
        }
        ArrayList list = this.markers;
        int size = list.size();
        int index = 0;
        while (index < size) {
            DropdownItem marker = (DropdownItem) list.get(index);
            index++;
            View view = marker.view;
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) marker.view.getParent()).removeView(marker.view);
            }
        }
        list.clear();
    }

    /**
     * Only a custom keyboard state becomes hidden here; the system state is left to hideKeyboard.
     * When an animation was requested, the keyboard is not beside the text and the frame has
     * weight, the weight animates to 0 over 200 ms with KeyboardCollapseListener attached;
     * otherwise the frame collapses at once, filled when the keyboard is beside the text. The
     * animation flag is consumed either way.
     */
    public final void hideCustomKeyboard() {
        FrameLayout frameLayout = (FrameLayout) getRootView().findViewById(R.id.keyboardLayout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        KeyboardState state = this.keyboardState;
        if (state == KeyboardState.KEYBOARD_K1_VISIBLE || state == KeyboardState.KEYBOARD_K2_VISIBLE
                || state == KeyboardState.KEYBOARD_NAV_VISIBLE) {
            setKeyboardStatus(KeyboardState.NO_KEYBOARD_VISIBLE);
        }
        boolean sideLayout = CalcTapeApp.getOrientationType() == 2
                && !ViewUtils.getLandscapeLayout().equals("Keyboard-Bottom Layout");
        if (this.animateNextKeyboardChange && !sideLayout && layoutParams.weight > 0.0F) {
            this.animateNextKeyboardChange = false;
            ValueAnimator animator = this.keyboardAnimator;
            if (animator != null) {
                animator.cancel();
            }
            (this.keyboardAnimator = ValueAnimator.ofFloat(layoutParams.weight, 0.0F)).setDuration(200L);
            this.keyboardAnimator.setInterpolator(new DecelerateInterpolator());
            this.keyboardAnimator.addUpdateListener(new WeightUpdateListener(layoutParams, frameLayout, (byte) 1));
            this.keyboardAnimator.addListener(new KeyboardCollapseListener(this, frameLayout, layoutParams));
            this.keyboardAnimator.start();
            return;
        }
        this.animateNextKeyboardChange = false;
        collapseKeyboardFrame(frameLayout, layoutParams, sideLayout);
    }

    @Override
    public final void requestLayout() {
        this.cachedWrapColumns = -1;
        this.measuredWidth = 0;
        super.requestLayout();
    }

    /**
     * Normalizes with replaceLeadingX, then toHalfWidth, and hides the suggestion view. Multi-line
     * text with any calculation line is typed in full from its start in one undo transaction; text
     * of 20 or more characters not starting with an operator goes to insertBlock with wrapping;
     * anything else is typed character by character without a transaction. Null or empty input
     * does nothing.
     */
    public final void insertText(String str) {
        if (str != null && !str.isEmpty()) {
            this.suggestionView.setVisibility(View.GONE);
            String normalized = toHalfWidth(replaceLeadingX(str));
            int position = 0;
            if (normalized != null && normalized.indexOf('\n') >= 0) {
                String[] lines = normalized.split("\n", -1);
                for (String line : lines) {
                    String trimmed = line.trim();
                    if (!trimmed.isEmpty() && startsWithCalcChar(trimmed)) {
                        // Type calculations character by character so each line is evaluated.
                        this.calcLib.beginUndoTransaction();
                        try {
                            // Each character replaces the current selection: the first replaces
                            // any selected text, later ones go in at the caret left after the
                            // previous one.
                            for (; position < normalized.length(); position++) {
                                String character = String.valueOf(normalized.charAt(position));
                                int selectionStart = getSelectionStart();
                                int selectionEnd = getSelectionEnd();
                                getText().replace(Math.min(selectionStart, selectionEnd),
                                        Math.max(selectionStart, selectionEnd), character, 0, character.length());
                            }
                        } finally {
                            this.calcLib.endUndoTransaction();
                        }
                        return;
                    }
                }
            }
            boolean insertAsBlock;
            // 'Rent for the apartment' (22 characters) becomes a wrapped block, while '+' followed
            // by 21 digits, or anything under 20 characters, is typed.
            if (normalized != null && !normalized.isEmpty() && normalized.length() >= 20) {
                // Long text that does not start with an operator is inserted as wrapped text.
                boolean startsWithOperator = false;
                int first;
                for (first = 0; first < normalized.length() && Character.isWhitespace(normalized.charAt(first)); first++) {}
                if (first < normalized.length()) {
                    char charAt = normalized.charAt(first);
                    startsWithOperator = charAt == '%' || charAt == '-' || charAt == '/' || charAt == '=' || charAt == '^'
                            || charAt == '(' || charAt == ')' || charAt == '*' || charAt == '+';
                }
                insertAsBlock = !startsWithOperator;
            } else {
                insertAsBlock = false;
            }
            if (insertAsBlock) {
                insertBlock(normalized, 2, false, true);
                return;
            }
            for (; position < normalized.length(); position++) {
                String character = String.valueOf(normalized.charAt(position));
                int selectionStart = getSelectionStart();
                int selectionEnd = getSelectionEnd();
                getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd),
                        character, 0, character.length());
            }
        }
    }

    public void setAnimateNextKeyboardChange(boolean animate) {
        this.animateNextKeyboardChange = animate;
    }

    /**
     * Replaces every existing input filter with a single length limit.
     */
    public void setCalcFilter(int maxLength) {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setKeyboardState(KeyboardState state) {
        setKeyboardStatus(state);
    }

    public void setLastSystemKeyboardHeight(KeyboardHeight height) {
        this.lastKeyboardHeight = height;
    }

    public void setLastVisibleKeyboard(KeyboardState state) {
        this.lastVisibleKeyboard = state;
    }

    /**
     * Acts only on a change: unties the line by setting it to -1 and notifies the listener.
     */
    public void setLiteralOperatorArmed(boolean armed) {
        if (this.literalOperatorArmed != armed) {
            this.literalOperatorArmed = armed;
            this.literalOperatorLine = -1;
            Runnable listener = this.literalOperatorListener;
            if (listener != null) {
                listener.run();
            }
        }
    }

    public void setOnLiteralOperatorArmedChanged(Runnable listener) {
        this.literalOperatorListener = listener;
    }

    public void setReadOnlyMode(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setRestoreKeyboardAterDocumentLoad(boolean restore) {
        this.restoreKeyboardAfterLoad = restore;
    }

    @Override
    public void setSelection(int index) {
        if (index > getText().length()) {
            setSelection(getText().length());
            return;
        }
        super.setSelection(index);
    }

    /**
     * The keyboard refreshes its selection-mode display only when the mode actually changes.
     */
    public void setSelectionMode(boolean selectionMode) {
        if (selectionMode != this.selectionMode) {
            this.selectionMode = selectionMode;
            KeyboardRenderer renderer = this.keyboardRenderer;
            if (renderer != null) {
                Keyboard keyboard = renderer.keyboard;
                if (keyboard != null) {
                    keyboard.refreshSelectionMode();
                }
            }
        }
    }

    public void setSystemKeyboardHeight(KeyboardHeight height) {
        this.systemKeyboardHeight = height;
    }

    /**
     * Same normalization as insertText applied as one replace over the selection in either
     * direction, without line splitting or wrapping; str must not be null.
     */
    public final void replaceSelection(String str) {
        this.suggestionView.setVisibility(View.GONE);
        String normalized = toHalfWidth(replaceLeadingX(str));
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), normalized, 0,
                normalized.length());
    }

    /**
     * Inserts through the library as one undo step. wrap word-wraps text lines to getWrapColumns;
     * atStart inserts at offset 0; caretMode 1 returns the caret to the insertion point, 3 moves
     * it behind a number, any other value keeps the library's caret. Afterwards recalculateAll
     * rebuilds the widget and reattaches the watcher, and the last undo transaction is replaced by
     * a snapshot of the text before the insert.
     */
    public final void insertBlock(String str, int caretMode, boolean atStart, boolean wrap) {
        this.suggestionView.setVisibility(View.GONE);
        int breakAt = -1;
        int width = 0;
        String wrapped;
        if (wrap) {
            int wrapColumns = getWrapColumns();
            if (wrapColumns > 0) {
                if (wrapColumns <= 0) {
                    wrapped = str;
                } else {
                    // Word-wrap text lines to the visible columns; wide characters count twice.
                    String[] lines = str.split("\n", -1);
                    StringBuilder builder = new StringBuilder();
                    int lineIndex = 0;
                    while (lineIndex < lines.length) {
                        if (lineIndex > 0) {
                            builder.append('\n');
                        }
                        String line = lines[lineIndex];
                        String trimmed = line.trim();
                        // Only text lines are wrapped; lines starting with a calculation character
                        // are kept whole. Leading spaces are repeated on every wrapped piece, and
                        // at least 10 columns remain after the indent.
                        if (!trimmed.isEmpty() && !startsWithCalcChar(trimmed)) {
                            int indent;
                            for (indent = 0; indent < line.length() && line.charAt(indent) == ' '; indent++) {}
                            String prefix = line.substring(0, indent);
                            int maxWidth = wrapColumns - indent;
                            if (maxWidth < 10) {
                                maxWidth = 10;
                            }
                            String content = line.substring(indent);
                            int length = content.length();
                            int position = 0;
                            while (position < length) {
                                builder.append(prefix);
                                // Width of the rest of the line; if it fits, the rest is appended
                                // and the line is done.
                                for (int k = position; k < length; k++) {
                                    width += isWideChar(content.charAt(k)) ? 2 : 1;
                                }
                                if (width <= maxWidth) {
                                    builder.append(content, position, length);
                                    break;
                                }
                                // Scan the longest prefix that fits, remembering the last space,
                                // or the last wide character after the first position, as a break
                                // point; the full-width closing parenthesis and closing corner or
                                // lenticular brackets are never break points, so they do not start
                                // a new line.
                                int scan = position;
                                char charAt;
                                for (int used = 0; scan < length && (isWideChar(content.charAt(scan)) ? 2 : 1) + used <= maxWidth;
                                        used += isWideChar(charAt) ? 2 : 1, scan++) {
                                    charAt = content.charAt(scan);
                                    if (charAt == ' ' || scan > position && isWideChar(charAt) && charAt != '\uff09'
                                            && charAt != '\u300d' && charAt != '\u300f' && charAt != '\u3011') {
                                        breakAt = scan;
                                    }
                                }
                                // Breaking at a space drops the space; breaking before a wide
                                // character keeps it for the next line. With 12 columns, 'hello
                                // brave new world' breaks at the space at index 11 into 'hello
                                // brave' and 'new world'.
                                if (breakAt > position) {
                                    if (content.charAt(breakAt) == ' ') {
                                        builder.append(content, position, breakAt);
                                        builder.append('\n');
                                        breakAt++;
                                    } else {
                                        builder.append(content, position, breakAt);
                                        builder.append('\n');
                                    }
                                    position = breakAt;
                                } else {
                                    // No break point fits: the line overflows up to the next
                                    // space, or to its end.
                                    int space = content.indexOf(' ', position);
                                    if (space == -1) {
                                        space = length;
                                    }
                                    builder.append(content, position, space);
                                    if (space < length) {
                                        builder.append('\n');
                                        space++;
                                        position = space;
                                    } else {
                                        position = length;
                                    }
                                }
                                breakAt = -1;
                                width = 0;
                            }
                        } else {
                            builder.append(line);
                        }
                        lineIndex++;
                        breakAt = -1;
                        width = 0;
                    }
                    wrapped = builder.toString();
                }
            } else {
                wrapped = str;
            }
        } else {
            wrapped = str;
        }
        String normalized = toHalfWidth(replaceLeadingX(wrapped));
        // The watcher stays detached until recalculateAll's syncFromLib reattaches it;
        // previousText is kept for the caret-line count and the undo snapshot.
        detachTextWatcher();
        String previousText = this.calcLib.getText();
        this.calcLib.beginUndoTransaction();
        int styleIndex;
        int caret;
        // atStart moves the library caret to 0 before inserting; otherwise the widget's selection
        // start is taken as the insertion point.
        if (atStart) {
            CalcTapeLib lib = this.calcLib;
            styleIndex = 0;
            lib.setCaretPos(0);
            caret = 0;
        } else {
            styleIndex = 0;
            caret = getSelectionStart();
        }
        this.calcLib.insertTextAtCurrentPosition(normalized, true);
        if (caretMode == 1) {
            this.calcLib.setCaretPos(caret);
        } else if (caretMode == 3) {
            // Place the caret after the first number of the first calculation line that was inserted.
            int leading;
            // firstLine is the first non-empty inserted line: newlines before the caret in the old
            // text plus leading newlines of the inserted text. With old text 'a', newline, 'b',
            // caret 2 and inserted text newline, '5+3', newline, this gives firstLine 2 and
            // lastLine 2, capped at the library's last line.
            for (leading = 0; leading < normalized.length() && normalized.charAt(leading) == '\n'; leading++) {}
            int trimmedEnd;
            for (trimmedEnd = normalized.length(); trimmedEnd > leading && normalized.charAt(trimmedEnd - 1) == '\n'; trimmedEnd--) {}
            int insertedBreaks = 0;
            for (int k = leading; k < trimmedEnd; k++) {
                if (normalized.charAt(k) == '\n') {
                    insertedBreaks++;
                }
            }
            int limit = Math.min(caret, previousText.length());
            int caretLine = 0;
            for (int k = 0; k < limit; k++) {
                if (previousText.charAt(k) == '\n') {
                    caretLine++;
                }
            }
            int firstLine = caretLine + leading;
            int lastLine = Math.min(insertedBreaks + firstLine, this.calcLib.getLineCount() - 1);
            String libText = this.calcLib.getText();
            // textStyle holds (style, length) pairs whose lengths add up to offsets in the library
            // text.
            char[] textStyle = this.calcLib.getTextStyle();
            int line = 0;
            int lineStart = 0;
            int target;
            // Walks the library lines up to lastLine; only the first Number or VarDef line from
            // firstLine on is examined. The caret goes to the end of its first number-styled run
            // that reaches into the line, or to the line's end when it has none; with no such line
            // target is -1 and the caret is left alone.
            while (true) {
                if (line <= lastLine) {
                    target = libText.indexOf('\n', lineStart);
                    if (target < 0) {
                        target = libText.length();
                    }
                    if (line >= firstLine) {
                        CalcTapeLineType lineType = this.calcLib.getLineType(line);
                        if (lineType == CalcTapeLineType.LT_Number || lineType == CalcTapeLineType.LT_VarDef) {
                            int offset = 0;
                            while (textStyle != null) {
                                int lengthIndex = styleIndex + 1;
                                if (lengthIndex >= textStyle.length) {
                                    break;
                                }
                                int runEnd = textStyle[lengthIndex] + offset;
                                if (offset >= target) {
                                    break;
                                }
                                if (runEnd > lineStart) {
                                    char style = textStyle[styleIndex];
                                    if (style == CalcTapeTextStyleEnum.STYLE_Number.ordinal()
                                            || style == CalcTapeTextStyleEnum.STYLE_NegativeNumber.ordinal()
                                            || style == CalcTapeTextStyleEnum.STYLE_BoldNumber.ordinal()
                                            || style == CalcTapeTextStyleEnum.STYLE_BoldNegativeNumber.ordinal()) {
                                        target = Math.min(runEnd, target);
                                        break;
                                    }
                                }
                                styleIndex += 2;
                                offset = runEnd;
                            }
                            break;
                        }
                    }
                    if (target < libText.length()) {
                        lineStart = target + 1;
                        line++;
                        continue;
                    }
                }
                target = -1;
                break;
            }
            if (target >= 0) {
                this.calcLib.setCaretPos(target);
            }
        }
        this.calcLib.endUndoTransaction();
        recalculateAll();
        this.calcLib.replaceLastUndoTransactionWithSnapshot(previousText);
    }

    public final void attachTextWatcher() {
        addTextChangedListener(this.textWatcher);
        this.suppressSelection = true;
    }

    /**
     * Opens through fileSystemHelper, selects the document in the file list, records its path as
     * the last tape file and clears the dirty flag. A missing file is only logged; other failures
     * show an alert with the exception message.
     */
    public final void openDocument(TapeFileRef document) {
        SharedPreferences preferences = AppPrefs.getDefaultSharedPreferences(getContext());
        try {
            this.fileSystemHelper.open(document);
            this.fileList.setSelected(document);
            watchLayout();
            this.documentDirty = false;
            this.activity.invalidateOptionsMenu();
            preferences.edit().putString(getContext().getString(R.string.pref_key_last_tape_file), document.path).apply();
        } catch (FileNotFoundException e) {
            CommonUtils.logErrorWithThrowable("Cannot open Document: File not found:" + e.getMessage(), e);
        } catch (Exception e) {
            CommonUtils.logErrorWithThrowable("Cannot open Document: " + e.getLocalizedMessage(), e);
            MessageDialog alert = new MessageDialog(getContext());
            alert.setTitle(R.string.error_title);
            alert.setMessageText(e.getMessage());
            alert.setPositiveButton(android.R.string.ok, new DialogButtonListener(this, (byte) 1));
            alert.showAlert();
        }
    }

    /**
     * Rebuilds the editor for a document. The library reloads only when its file name differs, so
     * reopening the same file reuses the library's current content. On failure the title is
     * cleared, the scratch pad is opened unless this already was the scratch pad, and an
     * IOException with a localized message is thrown. In every case the finally block reattaches
     * the watcher, clamps and sets the caret and requests focus.
     */
    public final void loadDocument(TapeFileRef document, FileInputStream fileInputStream) throws IOException {
        this.suggestionView.setVisibility(View.GONE);
        clearMarkers();
        setLiteralOperatorArmed(false);
        // A pending restart flag turns calculator mode on once and is then cleared.
        if (SettingsState.restartRequired) {
            this.calcLib.setCalculatorModeEnabled(true);
            SettingsState.restartRequired = false;
        }
        detachTextWatcher();
        String fileName = document.getFileName();
        this.loadingDocument = true;
        int caretPos = 0;
        try {
            caretPos = 0;
            document.getFileName();
            this.externalEditor.setIsDocumentLoading(true);
            if (!fileName.equals(this.calcLib.getFileName())) {
                // Library and widget are both emptied before loading, so none of the old
                // document's text stays if loading fails.
                this.calcLib.setText("");
                setText("");
                System.currentTimeMillis();
                this.calcLib.load(fileInputStream, fileName);
                System.currentTimeMillis();
                document.getFileName();
                this.calcLib.getText().getClass();
            }
            // caretPos stays 0 when loading failed before the library caret could be read.
            caretPos = this.calcLib.getCaretPos();
            this.suppressSelection = false;
            this.externalEditor.setEditable(CalcTapeUtils.buildStyledText(this.calcLib));
            setText(decorate(this.externalEditor.getEditable()));
            refreshDecorations();
            if (this.readOnly) {
                dimTextColors();
            }
            this.suppressSelection = true;
            this.externalEditor.setIsDocumentLoading(false);
            watchLayout();
            this.documentTitle = fileName;
            this.activity.getTitleBar().setSubtitleText(getDocumentTitle());
            KeyboardHelper.setToolbarTitle((CalcTapeToolbar) getRootView().findViewById(R.id.toolbar), this.calcLib.getCurrentResult());
            this.documentDirty = false;
        } catch (Exception e) {
            CommonUtils.logErrorWithThrowable("Exception while opening file" + fileName, e);
            this.documentTitle = "";
            if (!document.isScratchPad()) {
                openDocument(TapeFileRef.ofScratchPad());
            }
            throw new IOException(getContext().getString(R.string.err_file_open, fileName));
        } finally {
            this.loadingDocument = false;
            attachTextWatcher();
            // The caret is clamped to the text length, set now and set again from a posted
            // CaretRunnable.
            if (caretPos > getText().length()) {
                caretPos = getText().length();
            }
            setSelection(caretPos);
            post(new CaretRunnable(this, caretPos, (byte) 0));
            requestFocus();
        }
    }
}
