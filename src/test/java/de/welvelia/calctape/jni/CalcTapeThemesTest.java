/*
 * Checks the theme colour table and its contrast helpers. For the "standard" theme, every
 * text/fill pair in the button slots must be real colours with at least a 4.5:1 contrast ratio.
 * The contrast, ink, blend and adjust helpers must give fixed, hand-checkable values. The era and
 * origin filters must split the theme ids without losing any. The three tests share no state.
 */
package de.welvelia.calctape.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalcTapeThemesTest {

    @Test
    public void themeColoursResolveToReadableKeys() {
        int index = CalcTapeThemes.indexOfId("standard");
        int[] resolved = CalcTapeThemes.getResolvedColors(index, true);
        assertEquals(CalcTapeThemes.COLOR_VALUE_COUNT, resolved.length);
        // Slots step by two from IDX_BTN_AC up to, but not including, IDX_BUTTON_PANEL, and each
        // slot is read as a pair through the ROW_TEXT and ROW_FILL offsets; the sentinel check
        // comes first so the ratio is never taken on a placeholder value.
        for (int slot = CalcTapeThemes.IDX_BTN_AC; slot < CalcTapeThemes.IDX_BUTTON_PANEL; slot += 2) {
            int text = resolved[slot + CalcTapeThemes.ROW_TEXT];
            int fill = resolved[slot + CalcTapeThemes.ROW_FILL];
            assertFalse(CalcTapeThemes.isSentinel(text) || CalcTapeThemes.isSentinel(fill));
            assertTrue("slot " + slot, CalcTapeThemes.contrastRatio(text, fill) >= 4.5);
        }
    }

    @Test
    public void contrastHelpersFollowWcag() {
        // Pure black on pure white is the largest ratio the formula can give, 21:1.
        assertEquals(21.0, CalcTapeThemes.contrastRatio(0xFF000000, 0xFFFFFFFF), 1e-9);
        assertEquals(0xFF000000, CalcTapeThemes.bestInk(0xFFFFEB3B));
        assertEquals(0xFFFFFFFF, CalcTapeThemes.bestInk(0xFF0D47A1));
        assertEquals(0xFF808080, CalcTapeThemes.blend(0xFF000000, 0xFFFFFFFF, 0.5));
        // A light grey on white fails 4.5:1, so it must be moved, but only just far enough: the
        // result has to land in the band from 4.5 up to 4.7, not overshoot to near-black.
        int adjusted = CalcTapeThemes.ensureContrast(0xFFCCCCCC, 0xFFFFFFFF, 4.5);
        assertTrue(CalcTapeThemes.contrastRatio(adjusted, 0xFFFFFFFF) >= 4.5);
        assertTrue(CalcTapeThemes.contrastRatio(adjusted, 0xFFFFFFFF) < 4.7);
        // A colour that already passes comes back unchanged.
        assertEquals(0xFF123456, CalcTapeThemes.ensureContrast(0xFF123456, 0xFFFFFFFF, 4.5));
    }

    @Test
    public void filtersSelectByEraAndOrigin() {
        String[] all = CalcTapeThemes.getIds();
        assertArrayEquals(all, CalcTapeThemes.getIds(CalcTapeThemes.ERA_ANY, CalcTapeThemes.ORIGIN_ANY));
        String[] classic = CalcTapeThemes.getIds(CalcTapeThemes.ERA_CLASSIC, CalcTapeThemes.ORIGIN_ANY);
        String[] others = CalcTapeThemes.getIds(CalcTapeThemes.ERA_CURRENT | CalcTapeThemes.ERA_LEGACY, CalcTapeThemes.ORIGIN_ANY);
        assertTrue(classic.length > 0);
        // Classic on one side and current-or-legacy on the other must add up to the whole list, so
        // the filters neither drop a theme nor count one twice.
        assertEquals(all.length, classic.length + others.length);
        assertArrayEquals(new String[]{"graphite"}, CalcTapeThemes.getIds(CalcTapeThemes.ERA_ANY, CalcTapeThemes.ORIGIN_MAC));
        assertEquals(0, CalcTapeThemes.getIds(CalcTapeThemes.ERA_LEGACY, CalcTapeThemes.ORIGIN_MAC).length);
    }
}
