/*
 * Binder stub registered under a billing-override callback interface descriptor. For transaction
 * code 1, it reads one int, requires that the parcel holds nothing more, and then passes the int
 * to the stored callback. Any other code is reported as unhandled by returning false.
 */
package unnamed;

import android.os.BadParcelableException;
import android.os.Parcel;

/**
 * Stub class to receive results from the billing override service callback.
 */
public final class OverrideCallbackStub extends BinderStub {
    public final OverrideResultCallback callback;

    public OverrideCallbackStub(OverrideResultCallback callback) {
        super("com.google.android.apps.play.billingtestcompanion.aidl.IBillingOverrideServiceCallback", (byte) 1);
        this.callback = callback;
    }

    @Override
    public final boolean handleTransaction(Parcel data, int what) {
        if (what != 1) {
            return false;
        }
        int result0 = ((int) data.readInt());

        int helperFlag = ParcelHelper.flag; // value unused
        int dataAvail = data.dataAvail();
        // Leftover data, for example a second int after the first, raises BadParcelableException
        // before the callback runs, so the callback never sees a partly read parcel.
        if (dataAvail > 0) {
            throw new BadParcelableException(StringHelper.append(dataAvail, "Parcel data not fully consumed, unread size: "));
        }
        callback.onResult(result0);
        return true;
    }
}
