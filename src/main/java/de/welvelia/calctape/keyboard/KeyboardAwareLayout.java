package de.welvelia.calctape.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.editor.Editor;

import java.util.Objects;

import unnamed.EditorContract;
import unnamed.KeyboardHeight;
import unnamed.KeyboardHelper;
import unnamed.ThemeColors;
import de.welvelia.calctape.R;

/**
 * Class that listens to system soft keyboard size changes
 * and passes these information to the editor.
 */
public class KeyboardAwareLayout extends LinearLayout {
    public EditorContract softKeyboardListener;
    public KeyboardHeight systemKeyboardHeight;

    public KeyboardAwareLayout(Context context) {
        super(context);
        // Starts at height 0 in the current orientation until the first layout measures the real
        // value.
        systemKeyboardHeight = new KeyboardHeight(0,
                CalcTapeApp.getUiContext().getResources().getConfiguration().orientation
        );
    }

    public KeyboardAwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        systemKeyboardHeight = new KeyboardHeight(0,
                CalcTapeApp.getUiContext().getResources().getConfiguration().orientation
        );
    }

    public KeyboardHeight getSystemKeyBoardHeight() {
        return systemKeyboardHeight;
    }

    /**
     * Measures the space below this layout as the system keyboard height and
     * hands changed values to the editor.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a changed layout can mean a changed keyboard height.
        if (!changed) { return; }
        // Compute the keyboard height as the distance from the bottom of this view
        // to the bottom of the screen (regardless of window insets).
        int[] windowBounds = new int[2];
        this.getLocationInWindow(windowBounds);
        // A new object on every pass, so the instance the editor stored as lastKeyboardHeight is
        // never mutated through this field.
        systemKeyboardHeight = new KeyboardHeight(0, 0);
        // Screen height minus this view's bottom edge in the window. For example, 2400 - (1500 +
        // 100) = 800 px.
        systemKeyboardHeight.height = CalcTapeApp.getUiContext().getResources().getDisplayMetrics().heightPixels - (getHeight() + windowBounds[1]);
        systemKeyboardHeight.orientation = CalcTapeApp.getUiContext().getResources().getConfiguration().orientation;

        // Handle Keyboard Height for the Editor so we can react on system keyboard changes.
        if (softKeyboardListener != null) {
            KeyboardHeight keyboardHeight = systemKeyboardHeight;
            Editor editor = (Editor) softKeyboardListener;
            KeyboardHeight lastHeight = editor.lastKeyboardHeight;
            // Acts only when height or orientation differ from the last value the editor saw.
            if (lastHeight.orientation != keyboardHeight.orientation || lastHeight.height != keyboardHeight.height) {
                // Up to 10 pixels count as no visible keyboard
                boolean keyboardShown = keyboardHeight.height > 10;
                keyboardHeight.toString();
                Objects.toString(editor.keyboardState);
                if (keyboardShown) {
                    editor.systemKeyboardHeight = keyboardHeight;
                } else {
                    KeyboardHeight previousHeight = editor.lastKeyboardHeight;
                    // A shrink in the same orientation counts as a hide, and the action bar title
                    // and menu are refreshed. A rotation does not count as a hide.
                    if (previousHeight.orientation == keyboardHeight.orientation && previousHeight.height > keyboardHeight.height) {
                        Objects.toString(previousHeight);
                        boolean isNew = editor.getDocumentPath() == null;
                        AppCompatActivity activity = editor.activity;
                        if (isNew) {
                            activity.getSupportActionBar().setTitle(R.string.title_new_document);
                        } else {
                            activity.getSupportActionBar().setTitle(editor.getDocumentTitle());
                        }
                        editor.activity.invalidateOptionsMenu();
                    }
                }
                // Stored whenever a change is seen, so the next comparison uses this value.
                editor.lastKeyboardHeight = keyboardHeight;
                KeyboardHelper.updateToolbarForKeyboard((CalcTapeToolbar) editor.getRootView().findViewById(R.id.toolbar), editor.keyboardState);
            }
        }

    }

    public void setOnSoftkeyboardShownListener(EditorContract onSoftkeyboardShownListener) {
        softKeyboardListener = onSoftkeyboardShownListener;
    }
}
