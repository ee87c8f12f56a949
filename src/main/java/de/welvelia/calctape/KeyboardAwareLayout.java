package de.welvelia.calctape;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import de.welvelia.calctape.editor.KeyboardHeight;

/**
 * A layout that reports the space between its bottom and the bottom of the display
 * as keyboard height to a listener.
 */
public class KeyboardAwareLayout extends LinearLayout
{
    /**
     * Receives the measured keyboard height.
     */
    private KeyboardListener keyboardListener;
    /**
     * The last measured keyboard height
     */
    private KeyboardHeight keyboardHeight = new KeyboardHeight(0, CalcTapeApp.getContext().getResources().getConfiguration().orientation);


    /**
     * A constructor
     *
     * @param context The context
     */
    public KeyboardAwareLayout(final Context context)
    {
        // keyboardHeight is set up at construction from the app context's orientation.
        // CalcTapeApp's context therefore has to be available before this view is created.
        super(context);
    }

    /**
     * A constructor
     *
     * @param context         The context
     * @param attributeSource The specified attributes, if layout is used in xml.
     */
    public KeyboardAwareLayout(final Context context, final AttributeSet attributeSource)
    {
        super(context, attributeSource);
    }

    /**
     * Sets the keyboard listener.
     *
     * @param paramKeyboardListener The listener that receives the keyboard height.
     */
    public final void setKeyboardListener(final KeyboardListener paramKeyboardListener)
    {
        keyboardListener = paramKeyboardListener;
    }

    @Override
    protected void onLayout(final boolean paramChanged, final int paramLeft, final int paramTop, final int paramRight, final int paramBottom)
    {
        super.onLayout(paramChanged, paramLeft, paramTop, paramRight, paramBottom);
        // Measured only when size or position changed, so the listener is not called on unchanged
        // layout passes.
        if (paramChanged)
        {
            final int[] location = new int[2];
            getLocationInWindow(location);
            final int y = location[1];
            keyboardHeight = new KeyboardHeight(0, 0);
            // Measure the current keyboard size.
            keyboardHeight.setHeight(CalcTapeApp.getDisplayMetrics().heightPixels - (y + getHeight()));
            keyboardHeight.setOrientation(CalcTapeApp.getContext().getResources().getConfiguration().orientation);

            // Without a listener, the measurement is only kept in keyboardHeight.
            if (keyboardListener != null)
            {
                keyboardListener.onKeyboardHeightChanged(keyboardHeight);
            }
        }
    }
}
