/*
 * Moves an editor's keyboard view into the keyboard frame of the editor's root view and shows it
 * there. bindEditor must run first: it fills the editor, keyboard and frame fields that
 * showKeyboard reads, detaches the keyboard from this layout, and weights the frame from the saved
 * keyboard ratio. It then calls showKeyboard, which attaches the keyboard to the frame, may keep
 * it invisible until the first pre-draw pass, and asks the editor for a new layout once the
 * keyboard counts as shown.
 */
package de.welvelia.calctape.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.editor.Editor;

import java.util.Objects;

import unnamed.AppPrefs;
import unnamed.KeyboardHelper;
import unnamed.KeyboardState;
import unnamed.KeyboardSwipeHost;
import unnamed.ThemeColors;
import unnamed.ViewUtils;

public class KeyboardRenderer extends LinearLayout {
    public static final int NONE = 0;
    public Editor editor;
    public Keyboard keyboard;
    public FrameLayout keyboardFrame;


    public KeyboardRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public KeyboardRenderer(Context context) {
        super(context);
    }

    /**
     * Delegates to the editor, so bindEditor must have set it first.
     */
    public KeyboardState getKeyBoardStatus() {
        return editor.getLastVisibleKeyboard();
    }

    public FrameLayout getKeyboardFrame() {
        return keyboardFrame;
    }

    public final void showKeyboard() {
        Editor e = editor;
        Keyboard kb = keyboard;
        keyboardFrame.setVisibility(View.VISIBLE);
        // addView needs a keyboard without a parent, which is why bindEditor removes it from this
        // layout before calling here.
        keyboardFrame.addView(kb);
        if (e.getCalcPad() != null) {
            kb.updateMemoryButtons(e.getCalcPad());
        }
        // A keyboard hidden here becomes visible only in the pre-draw listener; the timeout path
        // requests layout without changing visibility.
        if (KeyboardHelper.loaded) {
            kb.setVisibility(View.INVISIBLE);
        }
        // Set once the keyboard is shown, by the first pre-draw pass or by the timeout below.
        final boolean[] shown = {false};
        Runnable onShown = () -> {
            shown[0] = true;
            e.requestLayout();
        };
        // The listener removes itself on its first call, so it runs once, and returning true lets
        // that frame draw.
        kb.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                kb.getViewTreeObserver().removeOnPreDrawListener(this);
                // If the timeout fired first, shown is already true and this pass changes nothing.
                if (!shown[0]) {
                    kb.setVisibility(View.VISIBLE);
                    onShown.run();
                }
                return true;
            }
        });

        // Fallback in case no pre-draw pass arrives in time.
        final int KEYBOARD_TIMEOUT_MS = 500;
        kb.postDelayed(() -> {
            if (!shown[0]) {
                onShown.run();
            }
        }, KEYBOARD_TIMEOUT_MS);
    }

    /**
     * Every editor instance needs to bind its own keyboard instance
     */
    public final void bindEditor(Editor editor) {
        this.editor = editor;
        // The keyboard is still a descendant of this layout here; it is detached a few steps
        // later.
        keyboard = findViewById(R.id.pagerEditorView);
        keyboard.setEditor(editor);
        keyboard.setOnKeyboardSwipeListener(new KeyboardSwipeHost(editor));

        // The frame is looked up from the editor's root view, not from this layout.
        keyboardFrame = (FrameLayout) editor.getRootView().findViewById(R.id.keyboardLayout);

        // remove keyboard from this layout; showKeyboard attaches it to the keyboard frame
        removeView(keyboard);
        ViewGroup.LayoutParams layoutParams = keyboardFrame.getLayoutParams();
        // The weight is only set for a frame inside a LinearLayout; other parents keep their
        // params and the keyboard is shown unsized.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)layoutParams;
            SharedPreferences prefs = AppPrefs.getDefaultSharedPreferences(getContext());
            if (CalcTapeApp.getOrientationType() == Configuration.ORIENTATION_LANDSCAPE) {
                int ratio = prefs.getInt(getContext().getString(R.string.pref_key_keyboard_ratio_landscape), 50);
                String layoutMode = ViewUtils.getLandscapeLayout();
                if (!layoutMode.equals("Keyboard-Bottom Layout")) {
                    // Side-by-side landscape inverts the share, so a saved 40 gives weight 60/40 =
                    // 1.5 at full height.
                    linearParams.weight = (100.0f - (float)ratio) / (float)ratio;
                    linearParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                } else {
                    linearParams.weight = (float)ratio / (100.0f - (float)ratio);
                    linearParams.height = 0;
                }
            } else {
                int ratio = prefs.getInt(getContext().getString(R.string.pref_key_keyboard_ratio_portrait), 45);
                // This is the inverse of the toolbar's 100*w/(w+1). The default 45 gives 45/55 ≈
                // 0.82, and height 0 lets the weight alone size the frame.
                linearParams.weight = (float)ratio / (100.0f - (float)ratio);
                linearParams.height = 0;
            }
            showKeyboard();
        } else {
            Objects.toString(layoutParams);
            showKeyboard();
        }

    }
}
