/*
 * A calculator keyboard key built as a button that reads its behaviour from layout attributes and
 * can keep a user-edited caption, text and new-line flag. For persistent keys each setter writes
 * the value into the default SharedPreferences under the key name plus a suffix, and each getter
 * reads it back with the field as fallback, so stored values survive restarts. For non-persistent
 * keys the setters do nothing and the getters return the values fixed at construction. The decimal
 * separator key replaces its layout caption and key code with the separator of the current locale.
 */
package de.welvelia.calctape.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import de.welvelia.calctape.R;
import de.welvelia.calctape.Styleables;

import java.text.DecimalFormatSymbols;

/**
 * A custom keyboard key which can hold some text.
 */
public class SFRKeyboardTextKey extends Button implements KeyboardKey {
    /** Is key holdable? Otherwise it's clickable */
    private boolean holdable = false;
    /** Do key properties remain on change? */
    private boolean persistent = false;

    /** Key handle */
    private String keyName = null;
    /** Default caption */
    private String caption = null;
    /** Default text */
    private String text = null;
    /** Key code */
    private int keyCode;
    /** Is a new line after key? */
    private boolean newLine = true;

    /**
     * Constructor.
     *
     * @param context Initial context
     * @param attrs Initializing attributes
     */
    public SFRKeyboardTextKey(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // get attributes from layout
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.keyboardKey);
        // Attributes are read by index into Styleables.keyboardKey, so these indices must stay in
        // step with that array's order.
        holdable = a.getBoolean(2, false);
        keyCode = a.getInt(1, 0);
        persistent = a.getBoolean(3, false);
        keyName = a.getString(4);
        text = a.getString(5);
        // The caption comes from the text the layout gave the button; it is the fallback when no
        // stored caption exists.
        caption = getText().toString();
        newLine = a.getBoolean(6, false);

        // set textdisplay
        setText(getCaption());

        // get decimal separator of locale
        if (getId() == R.id.key_decimal_separator) {
            // For the decimal separator key the locale overrides both display and code, e.g. a
            // comma separator shows "," and sets keyCode to 44.
            DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
            setText(String.valueOf(formatSymbols.getDecimalSeparator()));
            keyCode = formatSymbols.getDecimalSeparator();
        }

        // get text command of locale
        if (text != null) {
            DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
            // Each '.' in the layout text becomes the locale separator, e.g. "0.5" turns into
            // "0,5". Without the attribute, text stays null.
            text = text.replace('.', formatSymbols.getDecimalSeparator());
        }

        // set on touch listener if holdable
        if (holdable) {
            // Only holdable keys get the touch listener.
            setOnTouchListener(new KeyTouchListener());
        }

        if (persistent) {
            // A long click is wired only on persistent keys, the only ones whose setters change
            // anything.
            setOnLongClickListener(new KeyLongClickListener());
        }

        // Recycled only after every attribute read, since the array must not be used once
        // recycled.
        a.recycle();
    }

    /* (non-Javadoc)
     * @see de.welvelia.calctape.keyboard.KeyboardKey#getView()
     */
    @Override
    public final View getView() {
        return this;
    }

    /* (non-Javadoc)
     * @see de.welvelia.calctape.keyboard.KeyboardKey#setCaption(java.lang.String)
     */
    @Override
    public final void setCaption(final String newCaption) {
        // On a non-persistent key the call changes neither field nor display.
        if (persistent) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

            caption = newCaption;
            setText((caption));

            final SharedPreferences.Editor edit = preferences.edit();
            // The suffix "_caption" must match the one getCaption reads; commit writes
            // synchronously.
            edit.putString(keyName + "_caption", newCaption);
            edit.commit();
        }
    }

    /* (non-Javadoc)
     * @see de.welvelia.calctape.keyboard.KeyboardKey#setNewLine(boolean)
     */
    @Override
    public final void setNewLine(final boolean b) {
        if (persistent) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

            newLine = b;
            final SharedPreferences.Editor edit = preferences.edit();
            // This suffix has no underscore and must match the one isNewLine reads.
            edit.putBoolean(keyName + "newLine", newLine);
            edit.commit();
        }
    }

    /* (non-Javadoc)
     * @see de.welvelia.calctape.keyboard.KeyboardKey#getKeyCode()
     */
    @Override
    public final int getKeyCode() {
        return keyCode;
    }

    /* (non-Javadoc)
     * @see de.welvelia.calctape.keyboard.KeyboardKey#setText2(java.lang.String)
     */
    @Override
    public final void setText2(final String newText) {
        if (persistent) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

            text = newText;
            final SharedPreferences.Editor edit = preferences.edit();
            // Stored under the "_text" suffix read back by getText2.
            edit.putString(keyName + "_text", newText);
            edit.commit();
        }
    }

    /* (non-Javadoc)
     * @see de.welvelia.calctape.keyboard.KeyboardKey#isHoldable()
     */
    @Override
    public final boolean isHoldable() {
        return holdable;
    }

    /* (non-Javadoc)
     * @see de.welvelia.calctape.keyboard.KeyboardKey#isPersistent()
     */
    @Override
    public final boolean isPersistent() {
        return persistent;
    }

    /* (non-Javadoc)
     * @see de.welvelia.calctape.keyboard.KeyboardKey#getCaption()
     */
    @Override
    public final String getCaption() {
        // A stored caption wins; the constructor's caption is only the default.
        return persistent ? PreferenceManager
                .getDefaultSharedPreferences(getContext()).getString(keyName + "_caption", caption) : caption;
    }

    /* (non-Javadoc)
     * @see de.welvelia.calctape.keyboard.KeyboardKey#getText2()
     */
    @Override
    public final String getText2() {
        return persistent ? PreferenceManager
                .getDefaultSharedPreferences(getContext()).getString(keyName + "_text", text) : text;
    }

    /* (non-Javadoc)
     * @see de.welvelia.calctape.keyboard.KeyboardKey#isNewLine()
     */
    @Override
    public final boolean isNewLine() {
        if (persistent) {
            // The stored flag is copied back into the field on each call, so the field follows the
            // preferences.
            newLine = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getBoolean(keyName + "newLine", newLine);
        }
        return newLine;
    }
}
