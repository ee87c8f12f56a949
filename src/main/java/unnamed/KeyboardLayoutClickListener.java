package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import de.welvelia.calctape.jni.CalcTapeKeyboardLayout;

/**
 * Tap on a keyboard layout: it becomes the layout of the active segment, and the list closes.
 */
public final class KeyboardLayoutClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KeyboardHelper.saveActiveKeyboard((CalcTapeKeyboardLayout) parent.getItemAtPosition(position));
        ((Activity) parent.getContext()).finish();
    }
}
