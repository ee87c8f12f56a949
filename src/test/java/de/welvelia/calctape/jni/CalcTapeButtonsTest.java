/*
 * Exercises the button registry: a user button saved to a stream and loaded back, the fallback for
 * unknown ids, rejection of files without a header, and the tax buttons that take country data.
 * Insertion text is stored independently of separators, and each read names its decimal separator
 * first and its grouping separator second, the same order as when the text was set.
 */
package de.welvelia.calctape.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalcTapeButtonsTest {

    @Test
    public void userButtonRoundTripsThroughSaveAndLoad() throws IOException {
        CalcTapeButton button = CalcTapeButtons.addUserButton();
        button.setCaption("Net");
        // Entered with German separators, read back with English ones: only number separators
        // change, the comma after the word stays.
        button.setInsertionText("*1.234,5 Net, total", ',', '.');
        button.setAppendNewLine(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The save goes to memory, so the button can be removed and then reloaded from the same
        // bytes.
        button.save(out);

        CalcTapeButtons.removeUserButton(button);
        assertFalse(CalcTapeButtons.exists(button.getId()));

        // The loaded button gets back the same id and user base type as the removed one, whatever
        // the path given.
        CalcTapeButton loaded = CalcTapeButtons.addFromFile(new ByteArrayInputStream(out.toByteArray()), "/buttons/x.btn");
        assertEquals(button.getId(), loaded.getId());
        assertEquals("Net", loaded.getCaption());
        // Read with '.' as the decimal and ',' as the grouping separator, the stored 1234.5 prints
        // as 1,234.5.
        assertEquals("*1,234.5 Net, total", loaded.getInsertionText('.', ','));
        assertTrue(loaded.isAppendNewLine());
        assertEquals(CalcTapeButtonBaseType.BBT_CUSTOM_USER_BUTTON, loaded.getBaseType());
    }

    @Test
    public void unknownIdsFallBackToTheEmptyKeyAndBadFilesAreRefused() {
        CalcTapeButton empty = CalcTapeButtons.getButtonById("no such button");
        assertEquals("", empty.getId());
        assertEquals(CalcTapeButtonBaseType.BBT_NONE, empty.getBaseType());
        // The unknown id and the empty id both return the same shared empty button, not a fresh
        // one each time.
        assertSame(empty, CalcTapeButtons.getButtonById(""));
        try {
            // A stream lacking the file header must raise IOException; reaching the next line
            // means it was accepted.
            CalcTapeButtons.addFromFile(new ByteArrayInputStream("caption=x".getBytes()), "x.btn");
            throw new AssertionError("a file without the header was loaded");
        } catch (IOException expected) {
        }
    }

    @Test
    public void systemUserButtonsTakeTaxDataAndAreNotRemoved() {
        CalcTapeButton addTax = CalcTapeButtons.getButtonById("+TAX");
        CalcTapeButton removeTax = CalcTapeButtons.getButtonById("-TAX");
        CalcTapeButtons.applyTaxDataForCountry("CH");
        // For this country, adding tax inserts +8.1%, and removing it divides by 1 + 8.1/100 =
        // 1.081, which prints as 1,081 when ',' is the decimal.
        assertEquals("+8.1%", addTax.getInsertionText('.', ','));
        assertEquals("/1.081", removeTax.getInsertionText('.', ','));
        assertEquals("/1,081", removeTax.getInsertionText(',', '.'));
        // Tax data applies only to the tax buttons, so an ordinary button id is refused.
        assertFalse(CalcTapeButtons.applyTaxDataForButton("7", "CH"));

        CalcTapeButtons.removeUserButton(addTax);
        // Removing a system tax button has no effect, and it still exists afterwards.
        assertTrue(CalcTapeButtons.exists("+TAX"));
    }
}
