/*
 * Checks the built-in phone keyboard layouts and a user copy saved and loaded again. The actions
 * helper walks a layout's default view column by column within each row and collects the action
 * types of its visible keys. Along the way it checks that the decimal key inserts the decimal
 * separator passed in, that backspace repeats, and that the number keys cover ten distinct
 * characters. The save and load test also covers the order of loading: a user layout read before
 * the system layouts are registered.
 */
package de.welvelia.calctape.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static de.welvelia.calctape.jni.CalcTapeButtonActionType.*;

@RunWith(RobolectricTestRunner.class)
public class CalcTapeKeyboardLayoutsTest {

    /** Action types of the visible keys of a layout's default view; digits also checked by text. */
    private static EnumSet<CalcTapeButtonActionType> actions(String layoutId, int columns, int rows) {
        CalcTapeKeyboardLayout layout = CalcTapeKeyboardLayouts.getLayoutById(layoutId);
        assertNotNull(layoutId, layout);
        assertTrue(layout.isSystemLayout());
        // Only the default view is inspected; the size asserts below pin its grid to the expected
        // columns and rows.
        CalcTapeKeyboardView view = layout.getDefaultView();
        assertEquals(columns, view.getColumnCount());
        assertEquals(rows, view.getRowCount());
        EnumSet<CalcTapeButtonActionType> found = EnumSet.noneOf(CalcTapeButtonActionType.class);
        StringBuilder digits = new StringBuilder();
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                // getKey takes the column first and then the row.
                CalcTapeKeyboardLayoutItem item = view.getKey(col, row);
                // Hidden keys are skipped, so only keys a user can see count toward the action
                // set.
                if (!item.isVisible()) continue;
                CalcTapeButton button = item.getButton();
                found.add(button.getActionType());
                // Number keys are read with ',' as the decimal separator; their insertion texts
                // are concatenated so that the distinct count below can check the digits.
                if (button.getActionType() == BAT_NUMBER) digits.append(button.getInsertionText(',', '.'));
                if (button.getActionType() == BAT_DECIMAL_SEPARATOR) assertEquals(",", button.getInsertionText(',', '.'));
                if (button.getActionType() == BAT_ACTION_BACKSPACE) assertTrue(button.isRepeatable());
            }
        }
        // Ten distinct characters across all number keys; the check is skipped for layouts without
        // number keys, such as text navigation.
        if (digits.length() > 0) assertEquals(10, digits.chars().distinct().count());
        return found;
    }

    @Test
    public void defaultLayoutsHaveTheKeysTheKeyboardNeeds() {
        // The system layouts are registered explicitly before any of them is looked up by id.
        CalcTapeKeyboardLayouts.addSystemPhoneLayouts();
        assertTrue(actions("_system_phone_4x5", 4, 5).containsAll(EnumSet.of(BAT_NUMBER, BAT_DECIMAL_SEPARATOR,
                BAT_PLUS, BAT_MINUS, BAT_MULTIPLY, BAT_DIVIDE, BAT_PERCENT, BAT_ENTER, BAT_ACTION_CLEAR_ALL,
                BAT_ACTION_BACKSPACE)));
        assertTrue(actions("_system_phone_memory_4x6", 4, 6).containsAll(EnumSet.of(BAT_NUMBER, BAT_ENTER,
                BAT_MEMORY_CLEAR, BAT_MEMORY_PLUS, BAT_MEMORY_MINUS, BAT_MEMORY_MR)));
        assertTrue(actions("_system_phone_function_4x5", 4, 5).containsAll(EnumSet.of(BAT_BRACKET_OPEN,
                BAT_BRACKET_CLOSE, BAT_SQRT, BAT_PI)));
        assertTrue(actions("_system_phone_textnav_5x4", 5, 4).containsAll(EnumSet.of(BAT_MOVE_CARET_LINE_UP,
                BAT_MOVE_CARET_LINE_DOWN, BAT_MOVE_CARET_LEFT, BAT_MOVE_CARET_RIGHT, BAT_MOVE_CARET_LINE_START,
                BAT_MOVE_CARET_LINE_END, BAT_SELECT_MODE_START, BAT_COPY_SELECTION_TO_CLIPBOARD, BAT_UNDO,
                BAT_REDO)));
    }

    @Test
    public void changedLayoutRoundTripsThroughSaveAndLoad() throws IOException {
        CalcTapeKeyboardLayouts.addSystemPhoneLayouts();
        CalcTapeKeyboardLayout copy = CalcTapeKeyboardLayouts.duplicate(CalcTapeKeyboardLayouts.getLayoutById("_system_phone_4x5"));
        // A duplicate is a user layout even though its source is a system layout.
        assertFalse(copy.isSystemLayout());
        copy.setCaption("Mine");
        CalcTapeKeyboardView view = copy.getDefaultView();
        view.getKey(0, 4).setSize(CalcTapeButtonSize.BS_DOUBLE_WIDTH);
        view.getKey(3, 0).setButton(CalcTapeButtons.getButtonById("+TAX"));
        // After the key at (0,4) is widened, its right neighbour (1,4) reports not visible.
        assertFalse(view.getKey(1, 4).isVisible());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy.save(out);
        CalcTapeKeyboardLayouts.remove(copy);
        assertNull(CalcTapeKeyboardLayouts.getLayoutById(copy.getId()));

        // The path ends in the copy's id plus ".phone", and the loaded layout must get back the
        // same id.
        CalcTapeKeyboardLayout loaded = CalcTapeKeyboardLayouts.addFromFile(new ByteArrayInputStream(out.toByteArray()), "/k/" + copy.getId() + ".phone");
        assertEquals(copy.getId(), loaded.getId());
        assertEquals("Mine", loaded.getCaption());
        assertEquals(CalcTapeButtonSize.BS_DOUBLE_WIDTH, loaded.getDefaultView().getKey(0, 4).getSize());
        assertFalse(loaded.getDefaultView().getKey(1, 4).isVisible());
        assertEquals("+TAX", loaded.getDefaultView().getKey(3, 0).getButton().getId());
        // The copy has no landscape view after loading.
        assertNull(loaded.getLandscapeView());

        // Layouts listed before the system phone layouts are added still find them afterwards.
        CalcTapeKeyboardLayouts.removeAll();
        CalcTapeKeyboardLayouts.addFromFile(new ByteArrayInputStream(out.toByteArray()), "/k/" + copy.getId() + ".phone");
        // After removeAll, the single loaded user layout is the only one listed until the system
        // layouts are added.
        assertEquals(1, CalcTapeKeyboardLayouts.getAllLayouts().length);
        CalcTapeKeyboardLayouts.addSystemPhoneLayouts();
        assertNotNull(CalcTapeKeyboardLayouts.getLayoutById("_system_phone_4x5"));
    }
}
