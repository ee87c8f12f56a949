/*
 * Handles clicks on keyboard-related buttons of an Editor, with the mode byte fixed at
 * construction choosing the action. In mode 0, if no custom keyboard is showing, it opens the
 * stored one, and otherwise it shows a popup menu of the three keyboards with their captions and
 * tags. Modes 1 to 4 show the system keyboard, toggle the keyboard or call copyLine. Any other
 * mode may hide the system keyboard and ends any open action mode. Switching keyboards goes
 * through KeyboardHelper.switchKeyboard or through PopupMenuItemListener.
 */
package unnamed;

import android.view.ActionMode;
import android.view.View;
import android.widget.PopupMenu;

import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.R;

public final class KeyboardMenuClickListener
implements View.OnClickListener {

    public final byte mode;
    public final Editor editor;

    public KeyboardMenuClickListener(Editor editor, byte mode) {
        this.mode = mode;
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        // Held in a local because both mode 0 and the default branch compare against it.
        KeyboardState systemKeyboardVisible = KeyboardState.SYSTEM_KEYBOARD_VISIBLE;
        switch (this.mode) {
            case 0: {
                if (this.editor.getKeyboardState() == systemKeyboardVisible || this.editor.getKeyboardState() == KeyboardState.NO_KEYBOARD_VISIBLE) {
                    // no custom keyboard showing: open the stored one
                    String keyboard = KeyboardHelper.loadActiveSegment();
                    // The stored segment picks which keyboard opens, each with its own layout
                    // name; any value other than "K2" or "NAV" falls back to K1.
                    if (keyboard.equals("K2")) {
                        KeyboardHelper.switchKeyboard(this.editor, "K2", KeyboardState.KEYBOARD_K2_VISIBLE, "_system_phone_function_4x5");
                        return;
                    }
                    if (keyboard.equals("NAV")) {
                        KeyboardHelper.switchKeyboard(this.editor, "NAV", KeyboardState.KEYBOARD_NAV_VISIBLE, "_system_phone_textnav_5x4");
                        return;
                    }
                    KeyboardHelper.switchKeyboard(this.editor, "K1", KeyboardState.KEYBOARD_K1_VISIBLE, "_system_phone_memory_4x6");
                    return;
                }
                // a custom keyboard is showing: let the user pick one from a popup menu
                PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                popupMenu.getMenuInflater().inflate(R.menu.keyboard_switch, popupMenu.getMenu());
                String k1Name = KeyboardHelper.getKeyboardCaption("K1");
                String k2Name = KeyboardHelper.getKeyboardCaption("K2");
                String navName = KeyboardHelper.getKeyboardCaption("NAV");
                String k1Prefix = KeyboardHelper.getKeyboardTag("K1");
                String k2Prefix = KeyboardHelper.getKeyboardTag("K2");
                String navPrefix = KeyboardHelper.getKeyboardTag("NAV");
                // A keyboard with an empty caption shows only its short label; otherwise the title
                // joins the label, tag and caption, as in "K1: " + tag + caption.
                popupMenu.getMenu().findItem(R.id.keyboard_k1).setTitle(!k1Name.isEmpty() ? "K1: " + k1Prefix + k1Name : "K1");
                popupMenu.getMenu().findItem(R.id.keyboard_k2).setTitle(!k2Name.isEmpty() ? "K2: " + k2Prefix + k2Name : "K2");
                popupMenu.getMenu().findItem(R.id.keyboard_nav).setTitle(navName.isEmpty() ? "Nav" : "Nav: " + navPrefix + navName);
                // Item clicks go to PopupMenuItemListener, which receives this editor.
                popupMenu.setOnMenuItemClickListener(new PopupMenuItemListener(this.editor));
                popupMenu.show();
                return;
            }
            case 1: {
                this.editor.showSystemKeyboard();
                return;
            }
            case 2: {
                this.editor.toggleKeyboard();
                return;
            }
            // Modes 3 and 4 both run copyLine.
            case 3: {
                this.editor.copyLine();
                return;
            }
            case 4: {
                this.editor.copyLine();
                return;
            }
            default: {
                // Reads the keyboardState field directly rather than getKeyboardState, and hides
                // the system keyboard only when that state is not SYSTEM_KEYBOARD_VISIBLE.
                if (this.editor.keyboardState != systemKeyboardVisible) {
                    this.editor.hideSystemKeyboard();
                }
                ActionMode actionMode = this.editor.actionMode;
                if (actionMode != null) {
                    actionMode.finish();
                }
                return;
            }
        }
    }
}
