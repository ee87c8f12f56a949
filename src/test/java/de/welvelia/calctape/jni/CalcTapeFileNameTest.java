/*
 * Checks the file-name rules: validity codes and their messages, sanitising with a replacement
 * string, length limits measured in UTF-8 bytes, and the index suffix that withIndex inserts. The
 * sanitised results are fed back into isValid, so sanitize and check must agree on the same rules.
 */
package de.welvelia.calctape.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalcTapeFileNameTest {

    @Test
    public void invalidNameIsRefusedAndSanitised() {
        String name = " Budget: 2024/Q1? ";
        int code = CalcTapeFileName.check(name);
        assertNotEquals(CalcTapeFileName.OK, code);
        assertFalse(CalcTapeFileName.isValid(name));
        assertFalse(CalcTapeFileName.getErrorText(code, name).isEmpty());
        String sanitised = CalcTapeFileName.sanitize(name, "-");
        // Trace: the outer spaces are trimmed and ':', '/' and '?' each become "-", giving
        // "Budget- 2024-Q1-".
        assertEquals("Budget- 2024-Q1-", sanitised);
        assertTrue(CalcTapeFileName.isValid(sanitised));
        // With an empty replacement the invalid characters are simply dropped, leaving "Budget
        // 2024Q1".
        assertEquals("Budget 2024Q1", CalcTapeFileName.sanitize(name, ""));
    }

    @Test
    public void limitsAndEdgesAreChecked() {
        assertEquals(CalcTapeFileName.getEmptyCode(), CalcTapeFileName.check(""));
        assertEquals(CalcTapeFileName.OK, CalcTapeFileName.check("Tape 1.5 \u00e9\u20ac"));
        // A leading dot makes a name invalid.
        assertFalse(CalcTapeFileName.isValid(".hidden"));
        assertFalse(CalcTapeFileName.isValid("a".repeat(CalcTapeFileName.getMaxLength() + 1)));
        // Short enough in chars but not in UTF-8 bytes.
        String wide = "\u20ac".repeat(CalcTapeFileName.getMaxLength());
        assertTrue(wide.length() <= CalcTapeFileName.getMaxLength());
        assertFalse(CalcTapeFileName.isValid(wide));
        assertTrue(CalcTapeFileName.isValid(CalcTapeFileName.sanitize(wide, "")));
        assertFalse(CalcTapeFileName.isValidChar('\n'));
        // A name made only of spaces and dots comes back as "Untitled".
        assertEquals("Untitled", CalcTapeFileName.sanitize(" .. ", "Untitled"));
    }

    @Test
    public void indexGoesBeforeTheFirstDotAndKeepsTheLimit() {
        assertEquals("Tape (2)", CalcTapeFileName.withIndex("Tape", 2));
        // The index goes before the first dot, so "Tape.old" becomes "Tape (3).old".
        assertEquals("Tape (3).old", CalcTapeFileName.withIndex("Tape.old", 3));
        String numbered = CalcTapeFileName.withIndex("b".repeat(CalcTapeFileName.getMaxLength()), 12);
        // The " (12)" suffix is 5 characters, so a name already at the limit is shortened by 5 to
        // keep the total length at the limit.
        assertEquals(CalcTapeFileName.getMaxLength(), numbered.length());
        assertTrue(numbered.endsWith(" (12)"));
    }
}
