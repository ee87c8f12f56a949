package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import de.welvelia.calctape.activities.buttons.CustomKeyActivity;
import de.welvelia.calctape.activities.buttons.EditUserButton;
import de.welvelia.calctape.jni.CalcTapeButton;
import de.welvelia.calctape.jni.CalcTapeButtonBaseType;
import de.welvelia.calctape.jni.CalcTapeButtons;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayoutItem;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayouts;

/**
 * Controls of the custom key editor: 0 the apply icon, 1 the title bar and 2 OK put the picked
 * button and size on the key and store the keyboard; 3 cancel; 4 a new user button
 * (EditUserButton); 5 restores a built-in user button's default or deletes a user button.
 */
public final class CustomKeyClickListener implements View.OnClickListener {
    public final CustomKeyActivity activity;
    public final byte kind;

    public CustomKeyClickListener(CustomKeyActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
            case 1:
            case 2: {
                CalcTapeKeyboardLayoutItem item = KeyboardHelper.currentKeyboardView.getKey(
                        CustomKeyActivity.buttonColIndex, CustomKeyActivity.buttonRowIndex);
                item.setButton(KeyboardHelper.selectedButton);
                item.setSize(KeyboardHelper.defaultButtonSize);
                KeyboardHelper.saveKeyboard(CalcTapeKeyboardLayouts.getLayoutById(KeyboardHelper.getActiveKeyboardId()));
                activity.finish();
                return;
            }
            case 3:
                activity.finish();
                return;
            case 4: {
                Intent intent = new Intent(activity, EditUserButton.class);
                intent.putExtra("Button_CreateMode", true);
                activity.refreshPending = true;
                activity.startActivity(intent);
                return;
            }
            default: {
                CalcTapeButton button = KeyboardHelper.selectedButton;
                if (button == null || button.getBaseType() != CalcTapeButtonBaseType.BBT_CUSTOM_USER_BUTTON) {
                    return;
                }
                restoreOrDelete(activity, button);
                activity.pagerAdapter.notifyDataSetChanged();
                activity.updateButtons();
            }
        }
    }

    /**
     * A built-in user button (tax, explain) gets its default back; any other user button is
     * deleted, and the edited key's own button is picked again.
     */
    public static void restoreOrDelete(Context context, CalcTapeButton button) {
        if (KeyboardHelper.isSpecialButton(button)) {
            KeyboardHelper.resetSystemButton(context, button);
        } else {
            KeyboardHelper.deleteUserButton(button);
            CalcTapeButtons.removeUserButton(button);
            KeyboardHelper.selectedButton = CalcTapeButtons.getButtonById(CustomKeyPages.adapter.button.getId());
        }
    }
}
