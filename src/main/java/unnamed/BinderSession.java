/*
 * Passes the session binder, reference URL and counter byte unchanged to BinderBase.
 */
package unnamed;

import android.os.IBinder;

public final class BinderSession extends BinderBase {
    
    public BinderSession(final IBinder sessionBinder,
                  final String referenceUrl,
                  final byte counter) {
        super(sessionBinder, referenceUrl, counter);
    }
}
