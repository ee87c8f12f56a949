package de.welvelia.calctape.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import de.welvelia.calctape.R;
import de.welvelia.calctape.Styleables;

import java.text.DecimalFormatSymbols;

/**
 * A Keyboard Key that can span over its neighbors right and bottom.
 */
public class SFRKeyboardSpanKey extends Button implements KeyboardKey {
    /** Is key holdable? Otherwise it's clickable */
    private boolean holdable = false;
    /** Do key properties remain on change? */
    private boolean persistent = false;
    /** Spans over two other keys? */
    private int span = 0;
    /** Spans down? */
    private boolean spanDown = false;
    /** Spans right? */
    private boolean spanRight = false;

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

    /** Is me pressed? */
    private boolean pressed = false;

    /**
     * Constructor
     *
     * @param context Initial context
     * @param attrs Initializing attributes
     */
    public SFRKeyboardSpanKey(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // get attributes from layout
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.keyboardKey);
        // Attribute indices into Styleables.keyboardKey: 0 span, 1 keyCode, 2 holdable, 3
        // persistent, 4 keyName, 5 text, 6 newLine. A missing newLine attribute yields false,
        // overriding the field's initial true.
        holdable = a.getBoolean(2, false);
        keyCode = a.getInt(1, 0);
        persistent = a.getBoolean(3, false);
        keyName = a.getString(4);
        text = a.getString(5);
        // Captured from the layout text before setText below replaces it with the stored caption.
        // Swapping the order would make the stored caption the default.
        caption = getText().toString();
        newLine = a.getBoolean(6, false);
        // 1 means span right, 2 span down, 0 none. It is not applied here; restoreState applies it
        // once the key sits in a keyboard.
        this.span = a.getInt(0, 0);

        // set textdisplay
        setText(getCaption());

        // get decimal separator of locale
        if (getId() == R.id.key_decimal_separator) {
            DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
            setText(String.valueOf(formatSymbols.getDecimalSeparator()));
            // keyCode becomes the char value of the locale separator.
            keyCode = formatSymbols.getDecimalSeparator();
        }

        // get text command of locale
        if (text != null) {
            DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
            // Adapts the command to the locale, e.g. "0.5" becomes "0,5" where the separator is a
            // comma. Without a text attribute the displayed text is used, which for the separator
            // key is already the locale separator.
            text = text.replace('.', formatSymbols.getDecimalSeparator());
        } else {
            text = getText().toString();
        }

        // set on touch listener (whether holdable or not)
        setOnTouchListener(new KeyTouchListener());

        if (persistent) {
            setOnLongClickListener(new KeyLongClickListener());
        }

        // Recycled only after the last attribute read.
        a.recycle();
    }

    /**
     * @return column index
     */
    private int getColumnIndex() {
        // Requires the key to be attached as a child of a row whose parent is the Keyboard. Column
        // and row are the child indices there.
        return ((ViewGroup) getParent()).indexOfChild(this);
    }

    /**
     * @return row index
     */
    private int getRowIndex() {
        View parentLayout = (View) getParent();
        return ((ViewGroup) parentLayout.getParent()).indexOfChild(parentLayout);
    }

    /**
     * @return keyboard
     */
    private Keyboard getKeyboard() {
        return (Keyboard) getParent().getParent();
    }

    /**
     * Updates the key layout depending on span properties.
     */
    private void updateLayout() {
        int margin = getResources().getDimensionPixelSize(R.dimen.keyGap);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }

        // Each side gets a gap, dropped at edges without a neighbouring key. A spanning pair then
        // moves the gap between them to its outer sides, so each key keeps the same total margin.
        // With keyGap 4, a key spanning down gets top 8 and bottom 0, and the key below gets top 0
        // and bottom 8.
        lp.setMargins(margin, margin, margin, margin);

        // if above is no keyboard key, no margin
        int colIndex = getColumnIndex();
        int rowIndex = getRowIndex();

        if (getKeyboard().getKey(colIndex, rowIndex - 1) == null) {
            lp.topMargin = 0;
        }

        // if below is no keyboard key, no margin
        if (getKeyboard().getKey(colIndex, rowIndex + 1) == null) {
            lp.bottomMargin = 0;
        }

        // if left is no keyboard key, no margin
        if (getKeyboard().getKey(colIndex - 1, rowIndex) == null) {
            lp.leftMargin = 0;
        }

        // if right is no keyboard key, no margin
        if (getKeyboard().getKey(colIndex + 1, rowIndex) == null) {
            lp.rightMargin = 0;
        }

        // span down
        if (spanDown) {
            // These adjustments run after the edge checks, so they can add margin back at an edge.
            lp.bottomMargin = 0;
            lp.topMargin += margin;
        }

        // span right
        if (spanRight) {
            lp.rightMargin = 0;
            lp.leftMargin += margin;
        }

        // is spanned by my upper neighbor ?
        if (isSpannedByAbove()) {
            lp.topMargin = 0;
            lp.bottomMargin += margin;
        }

        // is spanned by my left neighbor ?
        if (isSpannedByLeft()) {
            lp.leftMargin = 0;
            lp.rightMargin += margin;
        }

        setLayoutParams(lp);
        refreshDrawable();
    }

    /**
     * Redraws the drawable with gravity set and large caption.
     */
    private void refreshDrawable() {
        // Spanning and spanned keys show the spanning key's caption split in two. Each draws its
        // half as a compound drawable on the shared edge and clears its own text.
        if (isSpanning() || isSpanned()) {
            // Later checks win: spanDown, then spanRight, then spanned from above, then spanned
            // from the left.
            int gravity = Gravity.NO_GRAVITY;

            // if we are spanned by the left neighbor, we are gravitized to the right
            if (isSpannedByLeft()) {
                gravity = Gravity.RIGHT;
            }

            // if we are spanned by the upper neighbor, we are gravitized to the bottom
            if (isSpannedByAbove()) {
                gravity = Gravity.BOTTOM;
            }

            // if we are right-spanning, we gravitize to the left
            if (spanRight) {
                gravity = Gravity.LEFT;
            }

            // if we are down-spanning, we are gravitized to the top
            if (spanDown) {
                gravity = Gravity.TOP;
            }

            String detailDrawableText;
            if (isSpanned()) {
                detailDrawableText = getSpanningKey().getCaption();
            } else {
                detailDrawableText = getCaption();
            }

            // draw on the text on large detail drawable
            Paint drawablePaint = new Paint(getPaint());
            drawablePaint.setColor(getTextColors().getColorForState(EMPTY_STATE_SET, R.color.key_textcolor_op));
            drawablePaint.setTextAlign(Paint.Align.LEFT);

            float baseline = (int) (-drawablePaint.ascent() + 0.5f); // round
            // The bitmap first fits the whole caption, rounded to whole pixels. A width or height
            // of 0, e.g. from an empty caption, is rejected by Bitmap.createBitmap.
            int detailBitmapWidth = (int) (drawablePaint.measureText(detailDrawableText) + 0.5f);
            int detailBitmapHeight = (int) (baseline + drawablePaint.descent() + 0.5f);
            int drawX = 0;

            switch (gravity) {
                case Gravity.BOTTOM:
                    // Keeps the lower half: the bitmap height is halved and the baseline moves up
                    // by that amount. A height of 30 gives a 15 px bitmap with the baseline 15 px
                    // higher.
                    detailBitmapHeight /= 2;
                    baseline -= detailBitmapHeight;
                    break;
                case Gravity.TOP:
                    detailBitmapHeight /= 2;
                    break;
                case Gravity.LEFT:
                    detailBitmapWidth /= 2;
                    break;
                case Gravity.RIGHT:
                    detailBitmapWidth /= 2;
                    // Keeps the right half: drawing starts at minus the half width, so for text 40
                    // px wide, pixels 20..40 land in a 20 px bitmap.
                    drawX = -detailBitmapWidth;
                    break;
            }

            // Create new bitmap
            Bitmap b = Bitmap.createBitmap(detailBitmapWidth, detailBitmapHeight, Bitmap.Config.ARGB_8888);

            // Draw text into bitmap
            final Canvas c = new Canvas(b);
            c.drawText(detailDrawableText, drawX, baseline, drawablePaint);

            // Drawable slots are left, top, right, bottom. A key spanned from the left puts its
            // right half at its left edge, and a right-spanning key puts its left half at its
            // right edge, so the halves meet.
            final BitmapDrawable bd = new BitmapDrawable(getResources(), b);
            bd.setBounds(0, 0, b.getWidth(), b.getHeight());

            // set the detail drawables
            setCompoundDrawables(
                    (gravity == Gravity.RIGHT) ? bd : null,
                    (gravity == Gravity.BOTTOM) ? bd : null,
                    (gravity == Gravity.LEFT) ? bd : null,
                    (gravity == Gravity.TOP) ? bd : null);

            // Hides this key's own caption so only the drawable half shows.
            setText("");

            // Background level 1 on the spanning key, 0 on the spanned one. Without a span it is 0
            // for persistent keys and 1 for the others.
            if (isSpanning()) {
                getBackground().setLevel(1);
            } else {
                getBackground().setLevel(0);
            }
        } else {
            setText(getCaption());
            setCompoundDrawables(null, null, null, null);

            if (persistent) {
                getBackground().setLevel(0);
            } else {
                getBackground().setLevel(1);
            }
        }

        invalidate();
    }

    /**
     * @return {@code true} if is spanning, {@code false} otherwise
     */
    private boolean isSpanning() {
        return (spanRight || spanDown);
    }

    /**
     * @return spanned key
     */
    private SFRKeyboardSpanKey getSpannedKey() {
        if (spanRight) {
            return getKeyboard().getSpanKey(getColumnIndex() + 1, getRowIndex());
        } else if (spanDown) {
            return getKeyboard().getSpanKey(getColumnIndex(), getRowIndex() + 1);
        } else {
            return null;
        }
    }

    /**
     * @return {@code true} if left is spanning, {@code false} otherwise
     */
    private boolean isSpannedByLeft() {
        final int colIndex = getColumnIndex();
        final int rowIndex = getRowIndex();

        if (colIndex != 0) {
            final SFRKeyboardSpanKey c = getKeyboard().getSpanKey(colIndex - 1, rowIndex);
            if (c != null && c.spanRight) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return {@code true} if top is spanning, {@code false} otherwise
     */
    private boolean isSpannedByAbove() {
        final int colIndex = getColumnIndex();
        final int rowIndex = getRowIndex();

        if (rowIndex != 0) {
            final SFRKeyboardSpanKey c = getKeyboard().getSpanKey(colIndex, rowIndex - 1);
            if (c != null && c.spanDown) {
                return true;
            }
        }
        return false;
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
        // Non-persistent keys keep their caption; only the redraw below runs.
        if (persistent) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

            caption = newCaption;
            setText((caption));

            final SharedPreferences.Editor edit = preferences.edit();
            // The preference keys keyName + "_caption", "_text", "newLine" and "span" must match
            // the getters and restoreState, or stored values are not found. commit writes
            // synchronously.
            edit.putString(keyName + "_caption", newCaption);
            edit.commit();
        }

        refreshDrawable();

        // The spanned neighbour draws this key's caption, so it must be redrawn too.
        if (isSpanning()) {
            getSpannedKey().refreshDrawable();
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
            edit.putString(keyName + "_text", newText);
            edit.commit();
        }
    }

    /**
     * Set down spanning.
     * @param b {@code true} to set span down, {@code false} otherwise
     */
    public final void setSpanDown(final boolean b) {
        final boolean oldSpanDown = spanDown;
        // Forced to false when the key below may not be spanned. Only a change triggers relayout
        // and storage.
        spanDown = canSpanDown() ? b : false;

        if (oldSpanDown != spanDown) {
            updateLayout();

            // The key below switches between spanned and unspanned, so its margins and drawable
            // need updating too.
            final SFRKeyboardSpanKey c = getKeyboard().getSpanKey(getColumnIndex(), getRowIndex() + 1);
            if (c != null) {
                c.updateLayout();
            }

            span = spanDown ? 2 : 0;
            if (persistent) {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                final SharedPreferences.Editor edit = preferences.edit();
                edit.putInt(keyName + "span", span);
                edit.commit();
            }
        }
    }

    /**
     * Set right spanning.
     * @param b {@code true} to set span right, {@code false} otherwise
     */
    public final void setSpanRight(final boolean b) {
        final boolean oldSpanRight = spanRight;
        spanRight = canSpanRight() ? b : false;

        if (oldSpanRight != spanRight) {
            updateLayout();

            final SFRKeyboardSpanKey c = getKeyboard().getSpanKey(getColumnIndex() + 1, getRowIndex());
            if (c != null) {
                c.updateLayout();
            }

            span = spanRight ? 1 : 0;
            if (persistent) {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                final SharedPreferences.Editor edit = preferences.edit();
                edit.putInt(keyName + "span", span);
                edit.commit();
            }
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
        // Persistent keys read the stored caption on every call, falling back to the layout
        // caption.
        return persistent ?
               PreferenceManager.getDefaultSharedPreferences(getContext())
                                .getString(keyName + "_caption", caption) :
               caption;
    }

    /* (non-Javadoc)
     * @see de.welvelia.calctape.keyboard.KeyboardKey#getText2()
     */
    @Override
    public final String getText2() {
        return persistent ?
               PreferenceManager.getDefaultSharedPreferences(getContext())
                                .getString(keyName + "_text", text) :
               text;
    }

    /* (non-Javadoc)
     * @see de.welvelia.calctape.keyboard.KeyboardKey#isNewLine()
     */
    @Override
    public final boolean isNewLine() {
        if (persistent) {
            newLine = PreferenceManager.getDefaultSharedPreferences(getContext())
                                       .getBoolean(keyName + "newLine", newLine);
        }
        return newLine;
    }

    /**
     * Restore the spanability of me and my neighbors.
     */
    protected final void restoreState() {
        // A stored span overrides the layout attribute. The keyboard must be fully built, since
        // the span setters look up neighbours.
        if (persistent) {
            span = PreferenceManager.getDefaultSharedPreferences(getContext())
                                    .getInt(keyName + "span", span);
        }

        // Right is applied first. Each setter acts only on a change and ignores a span its
        // neighbour does not allow.
        setSpanRight(span == 1);
        setSpanDown(span == 2);
    }

    /**
     * @return {@code true} if spans down, {@code false} otherwise
     */
    public final boolean isSpanDown() {
        return spanDown;
    }

    /**
     * @return {@code true} if spans right, {@code false} otherwise
     */
    public final boolean isSpanRight() {
        return spanRight;
    }

    /**
     * @return {@code true} if can span right, {@code false} otherwise
     */
    public final boolean canSpanRight() {
        final SFRKeyboardSpanKey c = getKeyboard().getSpanKey(getColumnIndex() + 1, getRowIndex());
        // The neighbour must exist, must not span itself, must not be spanned from above, and must
        // share this key's persistence so both or neither keep their state.
        return (c != null && !c.isSpanning() && !c.isSpannedByAbove() && persistent == c.persistent);
    }

    /**
    * @return {@code true} if can span down, {@code false} otherwise
    */
    public final boolean canSpanDown() {
        final SFRKeyboardSpanKey c = getKeyboard().getSpanKey(getColumnIndex(), getRowIndex() + 1);
        // Same rules for the key below, except that a span from its left neighbour is what is
        // excluded.
        return (c != null && !c.isSpanning() && !c.isSpannedByLeft() && persistent == c.persistent);
    }

    /**
    * @return {@code true} if is spanned, {@code false} otherwise
    */
    public final boolean isSpanned() {
        return (isSpannedByAbove() || isSpannedByLeft());
    }

    /**
    * @return spanning key
    */
    public final SFRKeyboardSpanKey getSpanningKey() {

        final int colIndex = getColumnIndex();
        final int rowIndex = getRowIndex();
        SFRKeyboardSpanKey c;

        // A span from the left is found before one from above.
        if (colIndex != 0) {
            c = getKeyboard().getSpanKey(colIndex - 1, rowIndex);
            if (c != null && c.spanRight) {
                return c;
            }
        }

        if (rowIndex != 0) {
            c = getKeyboard().getSpanKey(colIndex, rowIndex - 1);
            if (c != null && c.spanDown) {
                return c;
            }
        }

        return null;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // super may toggle the pressed state directly. Passing changes through setPressed keeps
        // the span partner in step.
        Boolean ret = super.onTouchEvent(event);
        if (pressed != isPressed()) {
            setPressed(isPressed());
        }
        return ret;
    }

    @Override
    public void setPressed(final boolean p) {
        pressed = p;

        super.setPressed(p);

        // Partners are updated through superSetPressed so their own setPressed does not call back
        // into this key.
        if (isSpanning()) {
            getSpannedKey().superSetPressed(p);
        }

        if (isSpanned()) {
            getSpanningKey().superSetPressed(p);
        }
    }

    /**
     * Sets the pressed state without passing it on to the span neighbors.
     */
    private void superSetPressed(final boolean p) {
        super.setPressed(p);
    }
}
