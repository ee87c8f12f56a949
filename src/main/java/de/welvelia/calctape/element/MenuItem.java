/*
 * Clickable text view used as a menu entry; each of the three constructors passes its arguments to
 * the superclass and then calls applyStyle, so every instance gets the same styling however it is
 * created.
 */
package de.welvelia.calctape.element;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import de.welvelia.calctape.R;

public class MenuItem extends AppCompatTextView {

    public MenuItem(Context context) {
        super(context, null);
        applyStyle();
    }
    public MenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }
    public MenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    public final void applyStyle() {
        final int iconPadding = getResources().getDimensionPixelSize(R.dimen.MenuItemIconPadding);
        setBackgroundResource(R.drawable.file_item_clickable);
        setCompoundDrawablePadding(iconPadding);
        setClickable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.primaryTextSize));
    }
}
