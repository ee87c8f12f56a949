package de.welvelia.calctape.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import de.welvelia.calctape.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorCodeTest {

    @Test
    public void engineErrorCodesMapByOrdinalAndUnknownCodesGiveNone() {
        assertEquals(CalcTapeErrorType.ERR_DivideByZero, CalcTapeErrorType.fromInt(13));
        assertEquals(CalcTapeErrorType.ERR_BracketNotClosed, CalcTapeErrorType.fromInt(20));
        assertNull(CalcTapeErrorType.fromInt(21));
        assertNull(CalcTapeErrorType.fromInt(-1));
    }

    @Test
    public void appResourcesAreLinkedForTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("CalcTape", context.getString(R.string.app_name));
    }
}
