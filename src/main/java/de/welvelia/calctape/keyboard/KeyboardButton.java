/*
 * Holds the layout data of one keyboard key in public fields, with plain accessors, and can paint
 * a system badge over its normal drawing. setShowSystemBadge creates or drops the badge drawable,
 * and draw paints it only while the drawable exists. Bold is applied as fake bold on the paint,
 * and setTypeface clears it, so setBoldFont has to follow any typeface change.
 */
package de.welvelia.calctape.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import de.welvelia.calctape.jni.CalcTapeKeyboardLayoutItem;

import unnamed.SystemLabelDrawable;

/**
 * Keyboard key button carrying the key's layout data and an optional system badge.
 */
public class KeyboardButton extends AppCompatButton {

    public int primaryCode;
    public String buttonId;
    public String insertionData;
    public String infoText;
    public boolean appendNewLine;
    public int rowIndex;
    public int columnIndex;
    public boolean freeUserStatus;
    /**
     * Null while no badge is shown; draw checks it before painting.
     */
    public SystemLabelDrawable systemBadge;
    public CalcTapeKeyboardLayoutItem libraryLayout;

    public KeyboardButton(Context context) {
        super(context);
    }

    public KeyboardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundColor(int colorValue) {
        super.setBackgroundColor(colorValue);
    }

    public void setCaption(String caption) {
    }

    public String getCaption() {
        return null;
    }

    public void setPrimaryCode(int primaryCode) {
        this.primaryCode = primaryCode;
    }

    public int getPrimaryCode() {
        return primaryCode;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    public String getInfoText() {
        return this.infoText;
    }

    public void setAppendNewLine(boolean addNewline) {
        this.appendNewLine = addNewline;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setButtonId(String buttonId) {
        this.buttonId = buttonId;
    }

    public String getButtonId() {
        return buttonId;
    }

    public void setInsertionData(String insertionData) {
        this.insertionData = insertionData;
    }

    public String getInsertionData() {
        return insertionData;
    }

    public void setFreeUserStatus(boolean freeUserStatus) {
        this.freeUserStatus = freeUserStatus;
    }

    public boolean getFreeUserStatus() {
        return freeUserStatus;
    }

    /**
     * Showing again keeps the existing drawable, so repeated true calls hold one badge, while
     * false discards it. The foreground is reset and the view invalidated, so the next draw pass
     * shows or omits the badge.
     */
    public void setShowSystemBadge(boolean show) {
        if (show) {
            if (systemBadge == null) {
                systemBadge = new SystemLabelDrawable(this);
            }
        } else {
            systemBadge = null;
        }
        setForeground(null);
        invalidate();
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        if (systemBadge != null) {
            // Draw the badge over the whole button, relative to the clip origin
            Rect clip = canvas.getClipBounds();
            // The save and restore bracket the translation, so drawing after this method sees the
            // original canvas matrix.
            canvas.save();
            canvas.translate(clip.left, clip.top);
            // Bounds are set on every draw so the badge tracks the button's current size, from 0,0
            // to width and height in translated coordinates.
            systemBadge.setBounds(0, 0, getWidth(), getHeight());
            systemBadge.draw(canvas);
            canvas.restore();
        }
    }

    public void setBoldFont(boolean bold) {
        // Fake bold thickens the glyphs of the current typeface.
        this.getPaint().setFakeBoldText(bold);
        // Fake bold can widen the text, so a new layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public void setTypeface(Typeface tf) {
        // Clears bold set by setBoldFont before the typeface changes, so callers must apply bold
        // again afterwards.
        this.getPaint().setFakeBoldText(false);
        super.setTypeface(tf);
    }

    public View getButton() {
        return this;
    }

    public void setLibraryLayout(CalcTapeKeyboardLayoutItem layoutItem) {
        this.libraryLayout = layoutItem;
    }

    public CalcTapeKeyboardLayoutItem getLibraryLayout() {
        return libraryLayout;
    }
}
