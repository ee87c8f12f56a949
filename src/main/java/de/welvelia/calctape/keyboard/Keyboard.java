/*
 * Builds a grid of calculator keys from the native keyboard layout held in
 * KeyboardHelper.currentKeyboardView, styles each key from ThemeColors and an optional
 * CustomKeyOverride, and wires click, repeat-touch, memory and selection-mode behaviour. Gestures
 * are classified first in onInterceptTouchEvent and then in onTouchEvent. A fast downward flick
 * hides the keyboard through the editor. A mostly horizontal drag lays a bitmap snapshot over the
 * keyboardLayout container and slides it, ending in an animated segment switch or a snap back. Key
 * sizes come from createLayoutParams, and whenever the bounds change onLayout posts
 * refreshButtonLayouts to reapply them, fit standard captions and show the view. Swipe state is
 * kept in public fields shared by both touch methods and in static fields of KeyboardHelper.
 */
package de.welvelia.calctape.keyboard;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.jni.CalcTapeButton;
import de.welvelia.calctape.jni.CalcTapeButtonActionType;
import de.welvelia.calctape.jni.CalcTapeButtonBaseType;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayoutItem;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayouts;
import de.welvelia.calctape.jni.CalcTapeKeyboardView;
import de.welvelia.calctape.jni.CalcTapeLib;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import unnamed.AppPrefs;
import unnamed.AnimatedSnapshotView;
import unnamed.CalcKeyClickListener;
import unnamed.KeyboardHelper;
import unnamed.AnimationCleanup;
import unnamed.KeyActionListener;
import unnamed.KeyTouchListener;
import unnamed.RepeatTouchListener;
import unnamed.OnKeyboardSwipeListener;
import unnamed.SwipeUpdateListener;
import unnamed.CustomKeyOverride;
import unnamed.TransitionEndListener;
import unnamed.ButtonTextFitter;
import unnamed.KeyboardSwipeHost;
import unnamed.ThemeColors;

/**
 * Main software keyboard view. Handles swipe gestures for segment switching.
 */
public class Keyboard extends GridLayout {

    public static final int ZERO = 0;

    /**
     * Set through setOnKeyboardSwipeListener. The horizontal-swipe path casts it to
     * KeyboardSwipeHost to reach its editor, so any other implementation throws ClassCastException
     * there. While it is null, horizontal drags are still consumed but no overlay is created or
     * moved.
     */
    public OnKeyboardSwipeListener swipeListener;
    /**
     * One instance serves every key. It is created in the constructor, and setEditor later points
     * it at the editor and reloads its sound.
     */
    public final CalcKeyClickListener clickListener;
    /**
     * Stays null until setEditor runs. The touch methods, refreshSelectionMode and
     * updateMemoryButtons each check it before use.
     */
    public Editor editor;
    public Handler handler;

    /**
     * Grid dimensions taken from the native keyboard view. createLayoutParams divides by both, so
     * they must be non-zero whenever it runs.
     */
    public int rowCount, columnCount;

    // ── Memory buttons ────────────────────────────────────────────────────────

    public KeyboardButton memoryAddButton;
    /**
     * These three references are filled in only when the constructor meets the matching memory
     * action type. A layout without such a key leaves its field null, and updateMemoryButtons then
     * skips it.
     */
    public KeyboardButton memorySubtractButton;
    public KeyboardButton memoryRecallButton;
    /**
     * These cache the last hint text written to each memory key, so updateMemoryButtons rewrites a
     * key only when its value changes. Null never equals a String, so the first update after
     * construction always writes.
     */
    public String lastAddMemoryHint = null;
    public String lastSubtractMemoryHint = null;
    public String lastMemoryValue = null;

    /** Memory mode state seen by the last updateMemoryButtons() call. */
    public boolean lastModeFlag = false;

    /**
     * Set only for the BAT_SELECT_MODE_START key. refreshSelectionMode recolours it and does
     * nothing while it is null.
     */
    public KeyboardButton selectModeButton;

    // ── Swipe state ───────────────────────────────────────────────────────────
    public float touchDownX, touchDownY;
    /**
     * Uptime in milliseconds at ACTION_DOWN. The downward-flick test uses it to enforce its 300 ms
     * limit.
     */
    public long touchDownTime;
    /**
     * At most one of these becomes true per gesture. Once either is set, the MOVE handlers stop
     * classifying the gesture.
     */
    public boolean isHorizontalSwipe, isVerticalSwipe;
    /**
     * Becomes true once the snapshot overlay has been set up for the current horizontal swipe. The
     * UP/CANCEL branch animates only when it is true.
     */
    public boolean swipeStarted;
    /**
     * Horizontal distance already travelled when the overlay was created. Subtracting it makes the
     * overlay start at offset 0 instead of jumping by the 80 px detection threshold.
     */
    public float swipeStartOffset;
    /**
     * Obtained or cleared on each ACTION_DOWN. onTouchEvent recycles it and sets it to null on UP
     * or CANCEL, so a fresh tracker is needed for the next gesture.
     */
    public VelocityTracker velocityTracker;
    /**
     * Re-read from preferences on every ACTION_DOWN, so a settings change applies from the next
     * touch. It gates only the horizontal swipe; the downward flick ignores it.
     */
    public boolean swipeEnabled = true;

    // ── Constructors ──────────────────────────────────────────────────────────

    public Keyboard(Context context, AttributeSet attributes) {
        super(context, attributes);

        // Rounded style: custom keyboard background or the theme colour; otherwise grey.
        if (KeyboardHelper.useRoundedButtons()) {
            // A keyboardBackground of 0 counts as no custom colour, so the theme's
            // colorSurfaceContainer attribute is used instead.
            int customBg = ThemeColors.keyboardBackground;
            if (customBg == 0) customBg = KeyboardHelper.resolveThemeColor(context, R.attr.colorSurfaceContainer);
            setBackgroundColor(customBg);
        } else {
            // Opaque grey. In the flat style createLayoutParams leaves 1-pixel margins, so this
            // colour shows between keys as grid lines.
            setBackgroundColor(0xFF888888);
        }

        this.rowCount = KeyboardHelper.currentKeyboardView.getRowCount();
        this.columnCount = KeyboardHelper.currentKeyboardView.getRowCount();

        setColumnCount(this.rowCount);
        setRowCount(this.columnCount);

        // The listener starts with lastIndex -1 and pending false. The editor field has not been
        // assigned yet at this point, so setEditor fills in the real editor later and reloads the
        // sound again.
        CalcKeyClickListener listener = new CalcKeyClickListener();
        listener.lastIndex = -1;
        listener.pending = false;
        listener.editor = editor;
        listener.loadSound();
        this.clickListener = listener;

        CalcTapeKeyboardLayouts.getLayoutById(KeyboardHelper.getActiveKeyboardId());
        // The view stays invisible until refreshButtonLayouts has applied real sizes. Keys are
        // therefore not shown with the fallback dimensions createLayoutParams uses before the
        // first layout.
        setVisibility(View.INVISIBLE);
        // Clears any existing children so the grid is rebuilt from scratch from the layout data.
        removeAllViews();

        // Build the key grid from the JNI keyboard layout data.
        Context ctx = getContext();
        CalcTapeKeyboardView keyboardView = KeyboardHelper.currentKeyboardView;
        // The dimensions are read again and applied in row-then-column order before any child is
        // added, so GridLayout has its final size when the specs below are attached.
        this.rowCount = keyboardView.getRowCount();
        this.columnCount = keyboardView.getColumnCount();
        setRowCount(this.rowCount);
        setColumnCount(this.columnCount);
        for (int row = 0; row < this.rowCount; row++) {
            for (int col = 0; col < this.columnCount; col++) {
                // getKey takes the column first and the row second.
                CalcTapeKeyboardLayoutItem item = keyboardView.getKey(col, row);
                CalcTapeButton libBtn = item.getButton();
                // A null override marks a standard key whose caption comes from the library. A
                // non-null override supplies the label, primary code, colour style and action
                // type.
                CustomKeyOverride override = CustomKeyOverride.forButton(libBtn);
                // Invisible items get no view at all, which leaves their cells empty.
                if (item.isVisible()) {
                    SharedPreferences prefs = AppPrefs.getDefaultSharedPreferences(getContext());
                    String defVal = String.valueOf(getContext().getResources().getInteger(R.integer.default_key_text_size));
                    // The font-size preference is stored as a string, so parseFloat throws
                    // NumberFormatException for non-numeric text. When the preference is unset,
                    // the integer resource default is used.
                    float textSize = Float.parseFloat(prefs.getString(getContext().getString(R.string.pref_key_keyboard_font_size), defVal));
                    KeyboardButton keyBtn = new KeyboardButton(ctx);
                    keyBtn.setText(item.getButton().getName());
                    keyBtn.setSoundEffectsEnabled(false);
                    // Every key shares the same click listener. Caret and delete keys additionally
                    // get a repeat touch listener further down.
                    keyBtn.setOnClickListener(this.clickListener);
                    if (KeyboardHelper.useRoundedButtons()) {
                        // A View keeps only one touch listener, so for keys that bindRepeatTouch
                        // handles later, this listener is replaced.
                        keyBtn.setOnTouchListener(new KeyTouchListener((byte) 0));
                    }
                    keyBtn.setTextSize(textSize);
                    keyBtn.setRowIndex(row);
                    keyBtn.setColumnIndex(col);
                    keyBtn.setLibraryLayout(item);
                    keyBtn.setTypeface(CalcTapeApp.getIconTypeface());
                    // This first styling uses the default colours. Both branches below restyle the
                    // key again with their own colours.
                    KeyboardHelper.styleButtonBackground(keyBtn, ThemeColors.defaultKeyBackground, ThemeColors.defaultKeyText);
                    // Removing the state list animator drops the default press elevation animation
                    // on the button.
                    keyBtn.setStateListAnimator(null);
                    if (KeyboardHelper.useRoundedButtons()) {
                        // The 4 dp padding becomes pixels via display density; for example,
                        // density 2.0 gives 8 px on each side.
                        int padding = KeyboardHelper.dpToPixels(4.0f, ctx);
                        keyBtn.setPadding(padding, padding, padding, padding);
                    } else {
                        keyBtn.setPadding(5, 5, 5, 5);
                    }
                    // Before the first layout the view has no size, so these params use
                    // createLayoutParams' fallback of 800 by 400. refreshButtonLayouts recomputes
                    // them once real bounds exist.
                    LayoutParams lp = createLayoutParams(keyBtn);
                    keyBtn.setLayoutParams(lp);
                    // The maximum width and height are pinned to the computed cell size.
                    // refreshButtonLayouts falls back to these values when params carry no
                    // positive size.
                    keyBtn.setMaxHeight(lp.height);
                    keyBtn.setMaxWidth(lp.width);
                    keyBtn.setSingleLine(false);
                    keyBtn.setMaxLines(1);
                    keyBtn.setGravity(Gravity.CENTER);
                    // Auto-sizing ranges from 6 up to the preference size rounded to the nearest
                    // whole number. Standard keys clear it again below, because
                    // refreshButtonLayouts fits their captions itself.
                    ButtonTextFitter.applyAutoSize(keyBtn, 6, Math.round(textSize));
                    keyBtn.setButtonId(libBtn.getId());
                    // The insertion text receives two separators: the decimal separator from
                    // KeyboardHelper and the grouping separator of the default locale's number
                    // format.
                    keyBtn.setInsertionData(libBtn.getInsertionText(KeyboardHelper.getDecimalSeparator2(),
                            ((DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault()))
                                    .getDecimalFormatSymbols().getGroupingSeparator()));
                    keyBtn.setAppendNewLine(libBtn.isAppendNewLine());
                    // Standard keys use the default typeface and user-key colours. Override keys
                    // get their label, typeface and colour from the override.
                    if (override == null) {
                        // Standard key: caption from the library.
                        keyBtn.setTypeface(Typeface.DEFAULT);
                        keyBtn.setBoldFont(ThemeColors.boldKeys);
                        KeyboardHelper.styleButtonBackground(keyBtn, ThemeColors.userKeyBackground, ThemeColors.userKeyText);
                        // Keys whose action explains a user button are flagged through
                        // setFreeUserStatus.
                        if (libBtn.getActionType() == CalcTapeButtonActionType.BAT_ACTION_EXPLAIN_USER_BUTTON) {
                            keyBtn.setFreeUserStatus(true);
                        }
                        keyBtn.setSingleLine(false);
                        ButtonTextFitter.clearAutoSize(keyBtn);
                        // A key whose base type is BBT_NONE gets an empty caption.
                        // refreshButtonLayouts also skips caption fitting for such keys.
                        if (libBtn.getBaseType() == CalcTapeButtonBaseType.BBT_NONE) {
                            keyBtn.setText("");
                        } else {
                            keyBtn.setText(libBtn.getCaption());
                        }
                    } else {
                        // The same style index selects the background in the first switch and the
                        // text colour in the second. For example, 2 gives the operator pair, and
                        // any value outside 0 to 7 falls back to the default pair.
                        int style = override.colorStyle;
                        keyBtn.setPrimaryCode(override.primaryCode);
                        keyBtn.setText(override.label);
                        keyBtn.setTypeface(override.useKeyTypeface ? CalcTapeApp.getIconTypeface() : CalcTapeApp.getTextTypeface());
                        keyBtn.setBoldFont(override.bold || ThemeColors.boldKeys);
                        int bgColor;
                        switch (style) {
                            case 0:
                                bgColor = ThemeColors.defaultKeyBackground;
                                break;
                            case 1:
                                bgColor = ThemeColors.highlightKeyBackground;
                                break;
                            case 2:
                                bgColor = ThemeColors.operatorKeyBackground;
                                break;
                            case 3:
                                bgColor = ThemeColors.functionKeyBackground;
                                break;
                            case 4:
                                bgColor = ThemeColors.memoryKeyBackground;
                                break;
                            case 5:
                                bgColor = ThemeColors.userKeyBackground;
                                break;
                            case 6:
                                bgColor = ThemeColors.controlKeyBackground;
                                break;
                            case 7:
                                bgColor = ThemeColors.accentKeyBackground;
                                // An accent background of 0 counts as unset, and the key then
                                // falls back to the highlight background.
                                if (bgColor != 0) {
                                    break;
                                }
                                bgColor = ThemeColors.highlightKeyBackground;
                                break;
                            default:
                                bgColor = ThemeColors.defaultKeyBackground;
                                break;
                        }
                        // Applies to any style whose background equals the default key colour, not
                        // only style 0. It happens in the rounded style without a custom keyboard
                        // background, using a factor of 0.7 for light themes and 0.96 for dark
                        // ones.
                        if (KeyboardHelper.useRoundedButtons() && ThemeColors.keyboardBackground == 0
                                && bgColor == ThemeColors.defaultKeyBackground) {
                            bgColor = KeyboardHelper.darkenColor(bgColor, CalcTapeApp.isLightTheme() ? 0.7f : 0.96f);
                        }
                        int txtColor;
                        switch (style) {
                            case 0:
                                txtColor = ThemeColors.defaultKeyText;
                                break;
                            case 1:
                                txtColor = ThemeColors.highlightKeyText;
                                break;
                            case 2:
                                txtColor = ThemeColors.operatorKeyText;
                                break;
                            case 3:
                                txtColor = ThemeColors.functionKeyText;
                                break;
                            case 4:
                                txtColor = ThemeColors.memoryKeyText;
                                break;
                            case 5:
                                txtColor = ThemeColors.userKeyText;
                                break;
                            case 6:
                                txtColor = ThemeColors.controlKeyText;
                                break;
                            case 7: {
                                int accent = ThemeColors.accentKeyBackground;
                                if (accent != 0) {
                                    // Pick the text colour with the higher contrast against the accent background.
                                    double primaryLum = KeyboardHelper.relativeLuminance(ThemeColors.accentKeyTextPrimary);
                                    double accentLum = KeyboardHelper.relativeLuminance(accent);
                                    double primaryContrast = (Math.max(primaryLum, accentLum) + 0.05)
                                            / (Math.min(primaryLum, accentLum) + 0.05);
                                    double secondaryLum = KeyboardHelper.relativeLuminance(ThemeColors.accentKeyTextSecondary);
                                    double accentLum2 = KeyboardHelper.relativeLuminance(accent);
                                    txtColor = primaryContrast >= (Math.max(secondaryLum, accentLum2) + 0.05)
                                            / (Math.min(secondaryLum, accentLum2) + 0.05)
                                            ? ThemeColors.accentKeyTextPrimary : ThemeColors.accentKeyTextSecondary;
                                    break;
                                }
                                // Without an accent colour the text uses the highlight colour,
                                // matching the highlight background chosen above.
                                txtColor = ThemeColors.highlightKeyText;
                                break;
                            }
                            default:
                                txtColor = ThemeColors.defaultKeyText;
                                break;
                        }
                        KeyboardHelper.styleButtonBackground(keyBtn, bgColor, txtColor);
                        switch (override.actionType) {
                            case BAT_MEMORY_PLUS:
                                // The hint cache is reset to null so the next updateMemoryButtons
                                // call always writes this key's text. Two lines make room for the
                                // caption plus the stored value.
                                memoryAddButton = keyBtn;
                                lastAddMemoryHint = null;
                                memoryAddButton.setTypeface(Typeface.DEFAULT);
                                memoryAddButton.setMaxLines(2);
                                break;
                            case BAT_MEMORY_MINUS:
                                memorySubtractButton = keyBtn;
                                lastSubtractMemoryHint = null;
                                memorySubtractButton.setTypeface(Typeface.DEFAULT);
                                memorySubtractButton.setMaxLines(2);
                                break;
                            case BAT_MEMORY_MR:
                                memoryRecallButton = keyBtn;
                                lastMemoryValue = null;
                                memoryRecallButton.setTypeface(Typeface.DEFAULT);
                                memoryRecallButton.setMaxLines(2);
                                break;
                            case BAT_MEMORY_CLEAR:
                                keyBtn.setTypeface(Typeface.DEFAULT);
                                break;
                            case BAT_SELECT_MODE_START:
                                selectModeButton = keyBtn;
                                // Colours the key as soon as it is found. During construction the
                                // editor field has not been set, so this gives the non-selection
                                // colours.
                                refreshSelectionMode();
                                break;
                            case BAT_DECIMAL_SEPARATOR: {
                                // The caption and the primary code both use the decimal separator
                                // of the default locale's DecimalFormatSymbols, replacing the
                                // override label.
                                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                                keyBtn.setText(String.valueOf(symbols.getDecimalSeparator()));
                                keyBtn.setPrimaryCode(symbols.getDecimalSeparator());
                                break;
                            }
                            case BAT_ACTION_BACKSPACE:
                                // Each caret or delete action passes its own byte code to
                                // KeyActionListener. The repeat touch listener replaces any
                                // KeyTouchListener set earlier.
                                bindRepeatTouch(keyBtn, new KeyActionListener(this, (byte) 0));
                                break;
                            case BAT_ACTION_DELETE:
                                bindRepeatTouch(keyBtn, new KeyActionListener(this, (byte) 1));
                                break;
                            case BAT_MOVE_CARET_LINE_UP:
                                bindRepeatTouch(keyBtn, new KeyActionListener(this, (byte) 2));
                                break;
                            case BAT_MOVE_CARET_LINE_DOWN:
                                bindRepeatTouch(keyBtn, new KeyActionListener(this, (byte) 3));
                                break;
                            case BAT_MOVE_CARET_LEFT:
                                bindRepeatTouch(keyBtn, new KeyActionListener(this, (byte) 4));
                                break;
                            case BAT_MOVE_CARET_RIGHT:
                                bindRepeatTouch(keyBtn, new KeyActionListener(this, (byte) 5));
                                break;
                            case BAT_MOVE_CARET_LINE_START:
                                bindRepeatTouch(keyBtn, new KeyActionListener(this, (byte) 6));
                                break;
                            case BAT_MOVE_CARET_LINE_END:
                                bindRepeatTouch(keyBtn, new KeyActionListener(this, (byte) 7));
                                break;
                            default:
                                break;
                        }
                    }
                    // Children are added in row-major order. Each key's cell comes from the specs
                    // in its layout params, not from this order.
                    addView(keyBtn);
                }
            }
        }
    }

    public void setOnKeyboardSwipeListener(OnKeyboardSwipeListener listener) {
        this.swipeListener = listener;
    }

    // ── Touch handling ────────────────────────────────────────────────────────

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // While a snapshot is being generated, swallow all touch events.
        if (KeyboardHelper.generatingSnapshot) {
            // Returning true sends the rest of the gesture to this view's onTouchEvent, which also
            // swallows events while the snapshot is being generated.
            return true;
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stops ancestors from intercepting this gesture, so a scrolling parent cannot
                // take over a horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchDownTime = SystemClock.uptimeMillis();
                isHorizontalSwipe = false;
                isVerticalSwipe = false;
                swipeStarted = false;
                // Re-read the swipe preference on each DOWN.
                Context ctx = CalcTapeApp.getUiContext();
                SharedPreferences prefs = AppPrefs.getDefaultSharedPreferences(ctx);
                swipeEnabled = prefs.getBoolean(ctx.getString(R.string.pref_key_keyboard_swipe), true);
                // The tracker is reused across gestures and only cleared. The first gesture, or
                // the first one after onTouchEvent has recycled it, obtains a new one.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                // A gesture is classified only once. After that, MOVE events simply pass through
                // to the default handling.
                if (!isHorizontalSwipe && !isVerticalSwipe) {
                    float dx = Math.abs(event.getX() - touchDownX);
                    float dy = event.getY() - touchDownY;
                    float absDy = Math.abs(dy);
                    long elapsed = SystemClock.uptimeMillis() - touchDownTime;
                    // Fast downward swipe hides the keyboard.
                    if (dy > 120f && absDy > dx * 2f && elapsed < 300) {
                        isVerticalSwipe = true;
                        if (editor != null) {
                            editor.setAnimateNextKeyboardChange(true);
                            editor.hideKeyboard();
                        }
                        return true;
                    }
                    // A horizontal swipe needs more than 80 px of horizontal travel and more than
                    // twice the vertical travel. For example, dx 100 with dy 30 qualifies, while
                    // dx 100 with dy 60 does not.
                    if (swipeEnabled && dx > 80f && dx > absDy * 2f) {
                        isHorizontalSwipe = true;
                        // Hold the event locally; deliver it to onTouchEvent() instead of letting
                        // the event reach a clickable child button.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Unclassified events get GridLayout's default interception, so they keep reaching the key
        // buttons as ordinary taps.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        try {
            super.onLayout(changed, left, top, right, bottom);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Layout errors are ignored.
        }
        if (changed) {
            // The refresh is posted so the layout params change after this layout pass ends, not
            // inside it. It runs only when the bounds changed, so while the size stays the same
            // the relayout that the new params request does not post another refresh.
            post(() -> refreshButtonLayouts());
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // While a snapshot is being generated, swallow all touch events.
        if (KeyboardHelper.generatingSnapshot) {
            return true;
        }

        // DOWN may arrive here directly; start tracking the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isHorizontalSwipe) {
            touchDownX = event.getX();
            touchDownY = event.getY();
            touchDownTime = SystemClock.uptimeMillis();
            isVerticalSwipe = false;
            swipeStarted = false;
            Context ctx = CalcTapeApp.getUiContext();
            SharedPreferences prefs = AppPrefs.getDefaultSharedPreferences(ctx);
            swipeEnabled = prefs.getBoolean(ctx.getString(R.string.pref_key_keyboard_swipe), true);
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            } else {
                velocityTracker.clear();
            }
            velocityTracker.addMovement(event);
            return true;
        }

        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
        // Here dx is signed: it is negative when the finger moves left and positive when it moves
        // right.
        float dx = event.getX() - touchDownX;
        if (!isHorizontalSwipe && !isVerticalSwipe && event.getAction() == MotionEvent.ACTION_MOVE) {
            float absDx = Math.abs(dx);
            float dy = event.getY() - touchDownY;
            float absDy = Math.abs(dy);
            long elapsed = SystemClock.uptimeMillis() - touchDownTime;
            // Uses the same thresholds as onInterceptTouchEvent, so a gesture that reaches this
            // method is classified in the same way.
            if (dy > 120f && absDy > absDx * 2f && elapsed < 300) {
                isVerticalSwipe = true;
                if (editor != null) {
                    editor.setAnimateNextKeyboardChange(true);
                    editor.hideKeyboard();
                    return true;
                }
                return true;
            }
            if (swipeEnabled && absDx > 80f && absDx > absDy * 2f) {
                isHorizontalSwipe = true;
            }
        }
        // Not a horizontal swipe; forward to super.
        if (!isHorizontalSwipe) {
            // Without a horizontal swipe, the tracker is released at the end of the gesture, and
            // the event goes to GridLayout's default handling.
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            }
            return super.onTouchEvent(event);
        }

        // From here on: isHorizontalSwipe == true; consume all events.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Runs on the first MOVE after the swipe is recognised and sets up the snapshot
                // overlay once per gesture.
                if (!swipeStarted && swipeListener != null) {
                    swipeStarted = true;
                    swipeStartOffset = dx;
                    // Put a snapshot overlay of the current keyboard on top of the container.
                    final View host = ((KeyboardSwipeHost) swipeListener).editor;
                    // The last child of the keyboardLayout container is taken to be the keyboard
                    // view that will be captured.
                    FrameLayout cont = (FrameLayout) host.getRootView().findViewById(R.id.keyboardLayout);
                    if (cont != null && cont.getChildCount() >= 1) {
                        View kv = cont.getChildAt(cont.getChildCount() - 1);
                        // No overlay is created when the last child already is a snapshot overlay,
                        // such as one from a still-running animation. It is also skipped when the
                        // child has zero width or height, where createBitmap would throw.
                        boolean alreadyAnimating = kv instanceof AnimatedSnapshotView
                                || kv.getWidth() <= 0 || kv.getHeight() <= 0;
                        if (!alreadyAnimating) {
                            final int ow = cont.getWidth();
                            View ov = kv;
                            KeyboardHelper.overlayView = ov;
                            // These are the active segment and the segments on either side of it.
                            // nextSegment is called with true for one neighbour and with false for
                            // the other.
                            String active  = KeyboardHelper.loadActiveSegment();
                            String prevSeg = KeyboardHelper.nextSegment(active, true);
                            String nextSeg = KeyboardHelper.nextSegment(active, false);
                            // Captures the visible keyboard at full size. ARGB_8888 uses 4 bytes
                            // per pixel, so a 1080 by 800 view takes about 3.5 MB.
                            KeyboardHelper.snapshot = Bitmap.createBitmap(ov.getWidth(), ov.getHeight(), Bitmap.Config.ARGB_8888);
                            ov.draw(new Canvas(KeyboardHelper.snapshot));
                            AnimatedSnapshotView snapshotView = new AnimatedSnapshotView(host.getContext());
                            snapshotView.offset = 0f;
                            snapshotView.setWillNotDraw(false);
                            KeyboardHelper.overlay = snapshotView;
                            snapshotView.containerWidth = ow;
                            snapshotView.currentSnapshot = KeyboardHelper.snapshot;
                            // Pre-rendered bitmaps are keyed by segment. A neighbour without an
                            // entry leaves that side of the overlay null.
                            HashMap snapshots = KeyboardHelper.pendingSnapshots;
                            snapshotView.previousSnapshot = (Bitmap) snapshots.get(prevSeg);
                            snapshotView.nextSnapshot = (Bitmap) snapshots.get(nextSeg);
                            snapshotView.setLayoutParams(new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                            cont.addView(snapshotView);
                            // The real keyboard is hidden while the overlay draws its picture on
                            // top. The snap-back path passes this view to AnimationCleanup.
                            ov.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                if (swipeStarted && swipeListener != null) {
                    // Example: the swipe is recognised at dx 85, which becomes swipeStartOffset.
                    // At dx 200 the overlay is drawn shifted by 115 px.
                    float dragOffset = dx - swipeStartOffset;
                    if (KeyboardHelper.overlay != null) {
                        KeyboardHelper.overlay.offset = dragOffset;
                        KeyboardHelper.overlay.invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // computeCurrentVelocity(1000) gives the velocity in pixels per second. It stays 0
                // when no tracker exists.
                float velocityX = 0f;
                if (velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000);
                    velocityX = velocityTracker.getXVelocity();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                isHorizontalSwipe = false;
                // A horizontal gesture that never created an overlay, or had no listener, simply
                // ends here.
                if (!swipeStarted || swipeListener == null) break;
                swipeStarted = false;
                float finalOffset    = dx - swipeStartOffset;
                final Editor host = ((KeyboardSwipeHost) swipeListener).editor;
                final View containerView = host.getRootView().findViewById(R.id.container);
                final FrameLayout cont = (FrameLayout) host.getRootView().findViewById(R.id.keyboardLayout);
                if (cont == null || KeyboardHelper.overlay == null) break;
                int         offW = KeyboardHelper.overlay.containerWidth;
                // Example with a 1000 px container: a drag of more than 300 px commits. A faster
                // fling of over 800 px/s commits from more than 100 px, so 150 px at 1200 px/s
                // commits but 150 px at 500 px/s snaps back.
                float minDist    = offW * 0.30f;
                float minVel     = 800f;
                // Commit on a long drag or on a fast fling of some distance; otherwise snap back.
                boolean commit   = Math.abs(finalOffset) > minDist
                        || (Math.abs(velocityX) > minVel && Math.abs(finalOffset) > offW * 0.10f);
                final AnimatedSnapshotView targetView = KeyboardHelper.overlay;
                final View finalView  = KeyboardHelper.overlayView;
                final Bitmap recycleOnEnd       = KeyboardHelper.snapshot;
                // The shared static references are cleared before animating so the next gesture
                // can build a fresh overlay. The animation keeps its own local references to the
                // overlay, view and bitmap.
                KeyboardHelper.overlay         = null;
                KeyboardHelper.overlayView     = null;
                KeyboardHelper.snapshot          = null;
                if (commit) {
                    // A negative offset means the drag went left, so goRight is true and the
                    // overlay slides out to minus the container width.
                    boolean goRight  = finalOffset < 0;
                    float   endX     = goRight ? -offW : offW;
                    // The duration grows with the remaining distance, at 200 ms per container
                    // width, with a minimum of 100 ms. For example, width 1000 and offset -400
                    // toward -1000 leave 600 px, which gives 120 ms.
                    long    swipeDur = (long) Math.max(100f, Math.abs(endX - finalOffset) * 200f / offW);
                    ValueAnimator anim = ValueAnimator.ofFloat(finalOffset, endX);
                    anim.setDuration(swipeDur);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.addUpdateListener(new SwipeUpdateListener(targetView, (byte) 0));
                    anim.addListener(new TransitionEndListener(goRight, cont, host, targetView, recycleOnEnd, containerView));
                    anim.start();
                } else {
                    // Snap-back uses the same rate but a 50 ms minimum. For example, an offset of
                    // 100 in a 1000 px container computes 20 ms and is raised to 50 ms.
                    long snapDur = (long) Math.max(50f, Math.abs(finalOffset) * 200f / offW);
                    ValueAnimator anim = ValueAnimator.ofFloat(finalOffset, 0f);
                    anim.setDuration(snapDur);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.addUpdateListener(new SwipeUpdateListener(targetView, (byte) 1));
                    anim.addListener(new AnimationCleanup(targetView, cont, recycleOnEnd, finalView));
                    anim.start();
                }
                break;
            default:
                break;
        }
        // Every event of a horizontal swipe is consumed, so no key receives a click from it.
        return true;
    }

    /**
     * Also updates the shared click listener and reloads its sound, because the constructor set up
     * the listener before any editor was known.
     */
    public void setEditor(Editor editor) {
        this.editor = editor;
        CalcKeyClickListener listener = this.clickListener;
        listener.editor = editor;
        listener.loadSound();
    }

    // ── Text helpers ──────────────────────────────────────────────────────────

    /** True if the string contains no digit from 1 to 9. */
    public static boolean hasNoDigits(String s) {
        // The digit 0 is not counted, so values such as "0" or "0,00" count as having no digits.
        // updateMemoryButtons then shows the plain caption for them.
        if (s.isEmpty()) return true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '1' && c <= '9') return false;
        }
        return true;
    }

    /** Truncates a string to at most 20 chars for use as a memory button hint. */
    public static String truncateForHint(String s) {
        // Longer strings keep 19 characters plus an ellipsis, which is 20 characters in all. For
        // example, a 25-character value becomes its first 19 characters followed by the ellipsis.
        if (s.length() <= 20) return s;
        return s.substring(0, 19) + "\u2026";
    }

    /** Reads key text size from app preferences as an integer sp value. */
    private int getKeyTextSizeSp() {
        SharedPreferences prefs = AppPrefs.getDefaultSharedPreferences(getContext());
        String defVal = String.valueOf(getContext().getResources().getInteger(R.integer.default_key_text_size));
        String val = prefs.getString(getContext().getString(R.string.pref_key_keyboard_font_size), defVal);
        // The stored string is parsed as a float and rounded; for example, "17.6" gives 18.
        return Math.round(Float.parseFloat(val));
    }

    // ── Layout ────────────────────────────────────────────────────────────────

    /**
     * Computes the grid layout params of a button: cell size from the view size (with fallbacks
     * while not yet laid out), spans from the key size and the gaps as margins.
     */
    public final LayoutParams createLayoutParams(KeyboardButton button) {
        LayoutParams params = new LayoutParams();
        DisplayMetrics metrics = CalcTapeApp.getUiContext().getResources().getDisplayMetrics();
        // Fallback sizes of 400 by 800 are used before the view has been laid out.
        int height = getHeight() == 0 ? 400 : getHeight();
        int width = getWidth() == 0 ? 800 : getWidth();
        int gap;
        if (KeyboardHelper.useRoundedButtons()) {
            // The rounded style uses a 6 dp gap, scaled by display density, while the flat style
            // uses 1 px.
            gap = Math.round(6.0f * metrics.density);
        } else {
            gap = 1;
        }
        CalcTapeKeyboardLayoutItem item = button.getLibraryLayout();
        int cols = this.columnCount;
        int rows = this.rowCount;
        // Example: width 800 with 5 columns and a 1 px gap leaves 800 - 6 = 794 px. That gives
        // cells 158 px wide with 4 px left over, and columns 0 to 3 each get one extra pixel.
        int freeWidth = width - (cols + 1) * gap;
        int cellWidth = freeWidth / cols;
        int freeHeight = height - (rows + 1) * gap;
        int cellHeight = freeHeight / rows;
        // Leftover pixels go one each to the first columns/rows.
        int extraWidth = freeWidth % cols;
        int extraHeight = freeHeight % rows;
        // The column span defaults to 2, which covers BS_DOUBLE_WIDTH and BS_DOUBLE_WIDTH_HEIGHT.
        // The other cases lower it to 1.
        int colSpan = 2;
        int rowSpan;
        switch (item.getSize()) {
            case BS_DOUBLE_WIDTH:
                rowSpan = 1;
                break;
            case BS_DOUBLE_HEIGHT:
                rowSpan = 2;
                colSpan = 1;
                break;
            case BS_DOUBLE_WIDTH_HEIGHT:
                rowSpan = 2;
                break;
            default:
                rowSpan = 1;
                colSpan = 1;
                break;
        }
        // A spanning key also covers the gaps inside it. For example, a double-width key with 158
        // px cells and a 1 px gap is 317 px wide before the leftover pixels are added.
        params.width = (colSpan - 1) * gap + cellWidth * colSpan;
        // Each spanned column whose index is below the leftover count adds one pixel. This matches
        // the extra pixels given to the single-width keys in those columns.
        for (int k = 0; k < colSpan; k++) {
            if (button.getColumnIndex() + k < extraWidth) {
                params.width++;
            }
        }
        params.height = (rowSpan - 1) * gap + cellHeight * rowSpan;
        for (int k = 0; k < rowSpan; k++) {
            if (button.getRowIndex() + k < extraHeight) {
                params.height++;
            }
        }
        params.columnSpec = GridLayout.spec(button.getColumnIndex(), colSpan);
        // Rows use FILL alignment, so the key fills its row cells vertically.
        params.rowSpec = GridLayout.spec(button.getRowIndex(), rowSpan, GridLayout.FILL);
        // Every key has left and top margins, and only keys reaching the last row get a bottom
        // margin. Together these account for the (count + 1) gaps reserved above.
        params.leftMargin = gap;
        params.topMargin = gap;
        if (button.getRowIndex() + rowSpan >= rows) {
            params.bottomMargin = gap;
        }
        return params;
    }

    /**
     * Recomputes layout params on every existing button, re-fits the captions of standard keys
     * and shows the keyboard.
     */
    public final void refreshButtonLayouts() {
        // The cast assumes every child is a KeyboardButton, which holds for the children the
        // constructor adds.
        for (int bi = 0; bi < getChildCount(); bi++) {
            KeyboardButton kb = (KeyboardButton) getChildAt(bi);
            LayoutParams lp = createLayoutParams(kb);
            View btn = kb.getButton();
            btn.setLayoutParams(lp);

            // Re-run font fitting with the new button dimensions.
            if (btn instanceof KeyboardButton) {
                KeyboardButton keyBtn = (KeyboardButton) btn;
                CalcTapeKeyboardLayoutItem layoutItem = keyBtn.getLibraryLayout();
                if (layoutItem != null) {
                    CalcTapeButton libBtn = layoutItem.getButton();
                    if (libBtn != null) {
                        CustomKeyOverride ov = CustomKeyOverride.forButton(libBtn);
                        // Standard (non-override) key: re-fit font to new size.
                        if (ov == null
                                && libBtn.getBaseType() != CalcTapeButtonBaseType.BBT_NONE) {
                            String label = libBtn.getCaption();
                            ButtonTextFitter.clearAutoSize(keyBtn);
                            keyBtn.setEllipsize(null);
                            if (label != null && !label.isEmpty()) {
                                int maxSp = getKeyTextSizeSp();
                                DisplayMetrics metrics = getResources().getDisplayMetrics();
                                ViewGroup.LayoutParams btnParams = keyBtn.getLayoutParams();
                                int width;
                                // When the params have no positive size, the maximum size pinned
                                // in the constructor is used instead.
                                if (btnParams == null || (width = btnParams.width) <= 0) {
                                    width = keyBtn.getMaxWidth();
                                }
                                int height;
                                if (btnParams == null || (height = btnParams.height) <= 0) {
                                    height = keyBtn.getMaxHeight();
                                }
                                int paddingLeft = keyBtn.getPaddingLeft();
                                int horizontalPadding = keyBtn.getPaddingRight() + paddingLeft;
                                int paddingTop = keyBtn.getPaddingTop();
                                int verticalPadding = keyBtn.getPaddingBottom() + paddingTop;
                                // The usable area is kept at least 1 pixel in each direction so
                                // the fitting tests below still have a range to compare against.
                                int availWidth = Math.max(1, width - horizontalPadding);
                                int availHeight = Math.max(1, height - verticalPadding);
                                // Line breaks and runs of whitespace collapse to single spaces;
                                // for example, "Net \n  total" becomes "Net total".
                                String normalized = label.replace('\n', ' ').replaceAll("\\s+", " ").trim();
                                if (normalized.isEmpty()) {
                                    keyBtn.setText("");
                                } else {
                                    String[] words = normalized.split(" ");
                                    int lineCount = words.length;
                                    Paint paint = new Paint();
                                    paint.setAntiAlias(true);
                                    paint.setTypeface(keyBtn.getTypeface());
                                    paint.setFakeBoldText(keyBtn.getPaint().isFakeBoldText());
                                    int bestSize = -1;
                                    int bestLines = 1;
                                    // Try each line count and keep the split that allows the largest font.
                                    for (int lines = 1; lines <= lineCount; lines++) {
                                        String[] candidate;
                                        if (lines >= words.length) {
                                            candidate = words;
                                        } else if (lines <= 1) {
                                            candidate = new String[]{String.join(" ", words)};
                                        } else {
                                            int totalChars = 0;
                                            for (String word : words) {
                                                totalChars = word.length() + totalChars;
                                            }
                                            // The target length is the total characters plus the
                                            // spaces between words, divided by the number of
                                            // lines. For example, "gross net sum" has 11
                                            // characters and 2 spaces, so 2 lines give a target of
                                            // 6.
                                            int targetLength = (words.length - 1 + totalChars) / lines;
                                            candidate = new String[lines];
                                            int next = 0;
                                            for (int line = 0; line < lines; line++) {
                                                StringBuilder builder = new StringBuilder();
                                                int end;
                                                if (line == lines - 1) {
                                                    // Last line takes all remaining words.
                                                    while (true) {
                                                        end = next;
                                                        if (end >= words.length) {
                                                            break;
                                                        }
                                                        if (builder.length() > 0) {
                                                            builder.append(' ');
                                                        }
                                                        next = end + 1;
                                                        builder.append(words[end]);
                                                    }
                                                } else {
                                                    // Leave at least one word for each following line.
                                                    int maxWords = words.length - next - (lines - line - 1);
                                                    builder.append(words[next]);
                                                    end = next + 1;
                                                    for (int count = 1; end < words.length && count < maxWords; count++, end++) {
                                                        int withSpace = builder.length() + 1;
                                                        // A line closes once the next word would pass the
                                                        // target and the line already holds at least half
                                                        // the target. For example, with target 6, "gross" (5
                                                        // characters) does not take "net", giving "gross"
                                                        // and then "net sum".
                                                        if (words[end].length() + withSpace > targetLength
                                                                && builder.length() >= targetLength / 2) {
                                                            break;
                                                        }
                                                        builder.append(' ');
                                                        builder.append(words[end]);
                                                    }
                                                }
                                                candidate[line] = builder.toString();
                                                next = end;
                                            }
                                        }
                                        // Sizes are tried downward from the preference size to 8
                                        // sp. The first size that fits is the largest one for this
                                        // split, so the loop stops there.
                                        for (int size = maxSp; size >= 8; size--) {
                                            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, metrics));
                                            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                                            // The check uses the full line height from ascent to
                                            // descent, multiplied by the number of lines, against
                                            // the available height.
                                            if (!((fontMetrics.descent - fontMetrics.ascent) * lines > availHeight)) {
                                                int candidateCount = candidate.length;
                                                float widest = 0.0f;
                                                for (int n = 0; n < candidateCount; n++) {
                                                    float measured = paint.measureText(candidate[n]);
                                                    if (measured > widest) {
                                                        widest = measured;
                                                    }
                                                }
                                                if (!(widest > availWidth)) {
                                                    // Only a strictly larger size replaces the stored
                                                    // best. Because splits are tried with fewer lines
                                                    // first, a tie keeps the split with fewer lines.
                                                    if (size > bestSize) {
                                                        label = String.join("\n", candidate);
                                                        bestLines = lines;
                                                        bestSize = size;
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // When no split fits even at 8 sp, the caption is shown one
                                    // word per line at 8 sp and ends with an ellipsis.
                                    if (bestSize < 0) {
                                        // Nothing fits: one word per line at the minimum size, ellipsized.
                                        label = String.join("\n", words);
                                        keyBtn.setEllipsize(TextUtils.TruncateAt.END);
                                        bestSize = 8;
                                    } else {
                                        lineCount = bestLines;
                                    }
                                    if (lineCount <= 1) {
                                        keyBtn.setSingleLine(true);
                                    } else {
                                        keyBtn.setSingleLine(false);
                                    }
                                    keyBtn.setText(label);
                                    keyBtn.setMaxLines(Math.max(1, lineCount));
                                    keyBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, bestSize);
                                }
                            } else {
                                keyBtn.setText("");
                            }
                        }
                    }
                }
            }
        }
        // The view becomes visible for the first time here, after the constructor hid it.
        setVisibility(View.VISIBLE);
    }

    public final void bindRepeatTouch(KeyboardButton btn, Runnable action) {
        // Replaces any touch listener already on the button, including a KeyTouchListener from the
        // rounded style.
        btn.setOnTouchListener(new RepeatTouchListener(this, action));
    }

    // ── Button state ──────────────────────────────────────────────────────────

    public final void refreshSelectionMode() {
        if (selectModeButton == null) return;
        int bgColor  = ThemeColors.defaultKeyBackground;
        int txtColor = ThemeColors.defaultKeyText;
        // With selection mode on, the key uses the highlight colours. Otherwise it gets the
        // default colours, darkened the same way as other default keys in the rounded style.
        if (editor != null && editor.getSelectionMode()) {
            bgColor  = ThemeColors.highlightKeyBackground;
            txtColor = ThemeColors.highlightKeyText;
        } else if (KeyboardHelper.useRoundedButtons() && ThemeColors.keyboardBackground == 0) {
            // Rounded style without custom background: adjust the colour as for other default keys.
            bgColor = KeyboardHelper.darkenColor(bgColor, CalcTapeApp.isLightTheme() ? 0.70f : 0.96f);
        }
        KeyboardHelper.styleButtonBackground(selectModeButton, bgColor, txtColor);
    }

    public final void updateMemoryButtons(CalcTapeLib lib) {
        if (lib == null) return;

        // Without an editor or activity, memory counts as disabled.
        boolean mod = false;
        if (editor != null && editor.getActivity() != null) {
            mod = editor.getActivity().memoryEnabled;
        }

        // The alpha for a disabled key is 0.75 on light themes and 0.4 on dark ones.
        float disabledAlpha = CalcTapeApp.isLightTheme() ? 0.75f : 0.4f;
        // A change of the memory-enabled flag forces all three keys to be rewritten, even when
        // their hints are unchanged.
        boolean modeChanged = (mod != lastModeFlag);
        lastModeFlag = mod; // always track current mod state

        // M+ button
        if (memoryAddButton != null) {
            String hint = lib.getAddMemoryHint();
            if (hint == null) hint = "";
            if (!hint.equals(lastAddMemoryHint) || modeChanged) {
                lastAddMemoryHint = hint;
                // A hint without any digit from 1 to 9 shows the plain caption, and the key is
                // enabled only while memory is on. A hint with such a digit, like "12.5", shows
                // "M+" over the value and keeps the key enabled.
                if (hasNoDigits(hint)) {
                    memoryAddButton.setText("M+");
                    memoryAddButton.setEnabled(mod);
                    memoryAddButton.setAlpha(mod ? 1.0f : disabledAlpha);
                } else {
                    memoryAddButton.setText("M+\n" + truncateForHint(hint));
                    memoryAddButton.setEnabled(true);
                    memoryAddButton.setAlpha(1.0f);
                }
                memoryAddButton.invalidate();
            }
        }

        // M− button
        if (memorySubtractButton != null) {
            String hint = lib.getSubtractMemoryHint();
            if (hint == null) hint = "";
            if (!hint.equals(lastSubtractMemoryHint) || modeChanged) {
                lastSubtractMemoryHint = hint;
                if (hasNoDigits(hint)) {
                    // The caption uses the Unicode minus sign (U+2212), not a hyphen.
                    memorySubtractButton.setText("M\u2212");
                    memorySubtractButton.setEnabled(mod);
                    memorySubtractButton.setAlpha(mod ? 1.0f : disabledAlpha);
                } else {
                    memorySubtractButton.setText("M\u2212\n" + truncateForHint(hint));
                    memorySubtractButton.setEnabled(true);
                    memorySubtractButton.setAlpha(1.0f);
                }
                memorySubtractButton.invalidate();
            }
        }

        // MR button
        if (memoryRecallButton != null) {
            String hint = lib.getCurrentMemoryValue();
            if (hint == null) hint = "";
            if (!hint.equals(lastMemoryValue) || modeChanged) {
                lastMemoryValue = hint;
                // MR follows the same rule using the current memory value: a zero or empty value
                // shows plain "MR", enabled only while memory is on.
                if (hasNoDigits(hint)) {
                    memoryRecallButton.setText("MR");
                    memoryRecallButton.setEnabled(mod);
                    memoryRecallButton.setAlpha(mod ? 1.0f : disabledAlpha);
                } else {
                    memoryRecallButton.setText("MR\n" + truncateForHint(hint));
                    memoryRecallButton.setEnabled(true);
                    memoryRecallButton.setAlpha(1.0f);
                }
                memoryRecallButton.invalidate();
            }
        }
    }

}
