/*
 * Handles clicks in the keyboard switch popup: each of the three menu ids switches the editor to
 * one keyboard segment, passing the segment name, its KeyboardState value and a layout name
 * together. Any other item is left unhandled.
 */
package unnamed;

import android.view.MenuItem;
import android.widget.PopupMenu;

import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.R;

/**
 * Picks K1, K2 or Nav from the keyboard switch popup (menu R.menu.keyboard_switch).
 */
public final class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final Editor editor;

    public PopupMenuItemListener(Editor editor) {
        this.editor = editor;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning true tells the popup the click was consumed; false for an unknown id lets it
        // pass the item on.
        switch (item.getItemId()) {
            case R.id.keyboard_k1:
                // The segment name, state and layout name form one set per case, so a change to
                // one must keep the other two matching.
                KeyboardHelper.switchKeyboard(editor, "K1", KeyboardState.KEYBOARD_K1_VISIBLE, "_system_phone_memory_4x6");
                return true;
            case R.id.keyboard_k2:
                KeyboardHelper.switchKeyboard(editor, "K2", KeyboardState.KEYBOARD_K2_VISIBLE, "_system_phone_function_4x5");
                return true;
            case R.id.keyboard_nav:
                KeyboardHelper.switchKeyboard(editor, "NAV", KeyboardState.KEYBOARD_NAV_VISIBLE, "_system_phone_textnav_5x4");
                return true;
            default:
                return false;
        }
    }
}
