/*
 * A LinearLayout that, once given an Editor, moves its keyboard into the editor's keyboard frame
 * and sizes that frame from the user's preferences. setEditor must run before getKeyBoardStatus,
 * which reads from editor, and before resetKeyboard can do anything. The keyboard mode decides
 * which height preference is read. That string is parsed as the frame's layout weight, "1" when
 * unset.
 */
package de.welvelia.calctape.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.editor.Editor;

import unnamed.KeyboardLayouts;
import unnamed.KeyboardStatus;

public class SFRKeyBoardRenderer extends LinearLayout {
    private Keyboard keyboard;

    protected Editor editor;


    public SFRKeyBoardRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private FrameLayout keyboardFrame;

    public void resetKeyboard()
    {
        // Does nothing until setEditor has found the keyboard.
        if (keyboard != null) {
            keyboard.reset();
        }
    }

    public KeyboardStatus getKeyBoardStatus() {
        return editor.getLastVisibleKeyboard();
    }

    public FrameLayout getKeyboardFrame()
    {
        return keyboardFrame;
    }

    public void setEditor(Editor anEditor) {
        editor = anEditor;
        keyboard = findViewById(R.id.sfrcalc_input);
        keyboard.setEditor(editor);

        keyboardFrame = editor.getRootView().findViewById(R.id.keyboard_frame);

        // Detaches the second direct child before the keyboard is added to the frame; addView
        // throws if the added view still has a parent.
        removeView(getChildAt(1));

        // The cast requires keyboard_frame to sit in a LinearLayout, otherwise a
        // ClassCastException is thrown.
        ViewGroup.LayoutParams keyboardLayoutParams = (LinearLayout.LayoutParams)keyboardFrame.getLayoutParams();

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(
                getContext());
        if (CalcTapeApp.getKeyboardMode() == 2) {
            String keyboardHeight = p.getString(getContext().getResources().getString(R.string.settings_key_bottom_row_keyboard_height), "1");
            ((LinearLayout.LayoutParams) keyboardLayoutParams).weight = Float.parseFloat(keyboardHeight);
            switch (KeyboardLayouts.getActiveLayoutName())
            {
                case "Keyboard-Bottom Layout":
                    // The named bottom layout gets a fixed height of 200 pixels; every other
                    // layout gets MATCH_PARENT, which is what the throwaway LayoutParams reports
                    // as its height.
                    keyboardLayoutParams.height = 200;
                    break;
                default:
                    keyboardLayoutParams.height = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).height;
            }
        }
        else
        {
            String keyboardHeight = p.getString(getContext().getResources().getString(R.string.settings_key_buttons_keyboard_height), "1");
            ((LinearLayout.LayoutParams) keyboardLayoutParams).weight = Float.parseFloat(keyboardHeight);
            // In other modes the height is always 100 pixels, and the weight sets the share of
            // space.
            keyboardLayoutParams.height = 100;
        }


        // The frame is made visible before the keyboard is placed in it.
        keyboardFrame.setVisibility(VISIBLE);


        keyboardFrame.addView(keyboard);
    }
}
