/*
 * Exercises key customisation on the main screen's keyboard through Robolectric activity
 * controllers. enterEditMode starts the main activity, switches to the memory layout and turns on
 * edit mode. Each test then taps a key, takes the CustomKeyActivity intent the main activity
 * started and builds that screen itself, because Robolectric only records started activities. The
 * main activity is paused while the key editor is open and resumed by backToMain, after which
 * keyAt finds the changed key by its column and row. freshLayouts runs before and after each test.
 */
package de.welvelia.calctape.activities.buttons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.activities.settings.SettingsTest;
import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.jni.CalcTapeButton;
import de.welvelia.calctape.jni.CalcTapeButtonSize;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayouts;
import de.welvelia.calctape.keyboard.Keyboard;
import de.welvelia.calctape.keyboard.KeyboardButton;
import de.welvelia.calctape.keyboard.KeyboardTest;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppStorage;

/**
 * Key customisation from the main screen's edit mode: a tapped key opens the custom key editor,
 * whose choice changes that key on the keyboard; user buttons are made and restored there.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomKeyTest {

    /**
     * Controller of the main activity, kept so openKeyEditor can pause it and backToMain can
     * resume it around the key editor.
     */
    private ActivityController<CalcTapeActivity> main;
    private CalcTapeActivity activity;
    /**
     * The view found by R.id.editor; its keyboard renderer owns the keyboard whose keys the tests
     * tap and inspect.
     */
    private Editor editor;

    /** The engine outlives a test's app: each test starts, and leaves, with the system layouts as new. */
    @After
    public void freshLayouts() {
        // Removing all layouts first drops any layout a test changed or added, so only the system
        // phone layouts remain.
        CalcTapeKeyboardLayouts.removeAll();
        CalcTapeKeyboardLayouts.addSystemPhoneLayouts();
    }

    @Before
    public void enterEditMode() {
        freshLayouts();
        main = Robolectric.buildActivity(CalcTapeActivity.class).setup();
        activity = main.get();
        editor = activity.findViewById(R.id.editor);
        // K1 (memory layout: "7" in column 0 of row 2) on a fresh start.
        activity.findViewById(R.id.toolbar_btn_switch).performClick();
        // Idles with 600 so the layout switch has finished before edit mode is set; the later
        // steps idle with 0.
        KeyboardTest.idle(600);
        activity.setEditMode(true);
        KeyboardTest.idle(0);
    }

    @Test
    public void withoutALicenceABuiltInKeyOpensTheFeatureGateInsteadOfTheEditor() {
        // Without a licence, tapping MPLUS in edit mode starts no activity. Instead, the latest
        // dialog holds a TextView with the change-keys feature title.
        KeyboardTest.key(editor, "MPLUS").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        String title = activity.getString(R.string.inapp_feature_change_keys);
        assertNotNull(SettingsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, title));
    }

    @Test
    public void pickedButtonAndSizeReplaceTheTappedKeyAndAreStored() {
        // Replaces "7" at column 0, row 2 with button "9" and picks the size sample with id 1.
        // After OK, the key shows 9 at BS_DOUBLE_WIDTH, and the changed memory layout exists as a
        // .phone file in the keyboards directory.
        ActivityController<CustomKeyActivity> screen = openKeyEditor("7");
        tapButton(screen.get(), "9");
        sizeSample(screen.get(), 1).performClick();
        screen.get().okButton.performClick();
        backToMain();

        KeyboardButton key = keyAt(0, 2);
        assertEquals("9", key.getButtonId());
        assertEquals("9", key.getText().toString());
        assertEquals(CalcTapeButtonSize.BS_DOUBLE_WIDTH, key.getLibraryLayout().getSize());
        assertTrue(new File(AppStorage.getKeyboardsDir(), "_system_phone_memory_4x6.phone").exists());
    }

    @Test
    public void newUserButtonIsSavedShownOnTheKeyAndInsertsItsText() {
        ActivityController<CustomKeyActivity> screen = openKeyEditor("7");
        // Page 1 of the pager holds the user buttons; its secondary button starts EditUserButton
        // for a new button.
        screen.get().viewPager.setCurrentItem(1);
        KeyboardTest.idle(0);
        screen.get().secondaryButton.performClick();
        EditUserButton userButton = editUserButton(screen.get());
        userButton.captionEdit.setText("Rate");
        userButton.insertionEdit.setText("1.19");
        userButton.newLineSwitch.setChecked(true);
        userButton.saveButton.performClick();
        // Saving finishes the user button screen; pausing and resuming the key editor before OK
        // brings it back to the front, as returning from that screen would.
        assertTrue(userButton.isFinishing());
        screen.pause().resume();
        KeyboardTest.idle(0);
        screen.get().okButton.performClick();
        backToMain();
        // Edit mode is left so that a tap inserts the key's text. AC clears the tape first, and
        // the inserted text ends in a newline because the new-line switch was on.
        activity.setEditMode(false);
        KeyboardTest.idle(0);

        KeyboardButton key = keyAt(0, 2);
        assertEquals("Rate", key.getText().toString());
        assertTrue(new File(AppStorage.getUserButtonsDir(), key.getButtonId() + ".btn").exists());
        KeyboardTest.key(editor, "AC").performClick();
        KeyboardTest.idle(0);
        keyAt(0, 2).performClick();
        KeyboardTest.idle(0);
        assertTrue(editor.getText().toString(), editor.getText().toString().contains("1.19\n"));
    }

    @Test
    public void restoreGivesAChangedBuiltInUserButtonItsDefaultBack() {
        ActivityController<CustomKeyActivity> screen = openKeyEditor("7");
        screen.get().viewPager.setCurrentItem(1);
        KeyboardTest.idle(0);
        // The first tap picks USER_INFO as the key's new button.
        tapButton(screen.get(), "USER_INFO");
        // A second tap on the picked user button opens it for editing.
        tapButton(screen.get(), "USER_INFO");
        EditUserButton userButton = editUserButton(screen.get());
        userButton.captionEdit.setText("Help");
        userButton.saveButton.performClick();
        screen.pause().resume();
        KeyboardTest.idle(0);
        screen.get().okButton.performClick();
        backToMain();
        assertEquals("Help", keyAt(0, 2).getText().toString());

        // Reopening the editor from the changed key starts it on the user button page, index 1.
        // The tertiary button restores the built-in default, whose caption is STR_SPECIAL_USER.
        screen = openKeyEditor("USER_INFO");
        assertEquals(1, screen.get().viewPager.getCurrentItem());
        screen.get().tertiaryButton.performClick();
        screen.get().okButton.performClick();
        backToMain();
        // the caption may be split over two lines to fit the key
        assertEquals(activity.getString(R.string.STR_SPECIAL_USER), keyAt(0, 2).getText().toString().replace('\n', ' '));
    }

    /** Taps the key in edit mode and starts the editor it asks for. */
    private ActivityController<CustomKeyActivity> openKeyEditor(String buttonId) {
        KeyboardTest.key(editor, buttonId).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomKeyActivity.class.getName(), intent.getComponent().getClassName());
        // The main activity is paused as it would be when the editor opens; the editor screen is
        // then built from the recorded intent.
        main.pause();
        ActivityController<CustomKeyActivity> screen = Robolectric.buildActivity(CustomKeyActivity.class, intent).setup();
        KeyboardTest.idle(0);
        return screen;
    }

    private EditUserButton editUserButton(CustomKeyActivity screen) {
        // EditUserButton is likewise built from the intent the key editor started, once its class
        // has been checked.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditUserButton.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditUserButton.class, intent).setup().get();
    }

    private void backToMain() {
        main.resume();
        KeyboardTest.idle(0);
    }

    private void tapButton(CustomKeyActivity screen, String buttonId) {
        // -1 is passed as the size id because only the button id is matched.
        View button = find(screen.viewPager, buttonId, -1);
        assertNotNull(buttonId, button);
        button.performClick();
        KeyboardTest.idle(0);
    }

    private View sizeSample(CustomKeyActivity screen, int size) {
        // A null button id makes find match a KeyboardButton by its view id, which is how a size
        // sample is found.
        View sample = find(screen.viewPager, null, size);
        assertNotNull(sample);
        return sample;
    }

    /** A page button by its button's id, or a size sample key by its id. */
    private static View find(View view, String buttonId, int sizeId) {
        // A page button carries its CalcTapeButton as the view tag, and that button's id is
        // compared with the requested one.
        if (buttonId != null && view.getTag() instanceof CalcTapeButton
                && buttonId.equals(((CalcTapeButton) view.getTag()).getId())) {
            return view;
        }
        if (buttonId == null && view instanceof KeyboardButton && view.getId() == sizeId) {
            return view;
        }
        // Depth-first search over the children: the first match in child order wins, and null
        // comes back when nothing matches.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), buttonId, sizeId);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Keyboard keyboard() {
        return editor.keyboardRenderer.keyboard;
    }

    /**
     * Scans the keyboard's children, each cast to KeyboardButton, for the one at the given column
     * and row; if there is none, the test fails instead of getting null.
     */
    private KeyboardButton keyAt(int column, int row) {
        Keyboard keyboard = keyboard();
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            KeyboardButton button = (KeyboardButton) keyboard.getChildAt(i);
            if (button.getColumnIndex() == column && button.getRowIndex() == row) return button;
        }
        throw new AssertionError("no key at " + column + "," + row);
    }
}
