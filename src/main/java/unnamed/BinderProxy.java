/*
 * Adds no behaviour of its own: passes binder, string and byte to BinderBase.
 */
package unnamed;

import android.os.IBinder;

public final class BinderProxy extends BinderBase implements BinderInterface {

    public BinderProxy(IBinder iBinder, String str, byte b) {
        super(iBinder, str, b);
    }
}
