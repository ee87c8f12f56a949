/*
 * Final BinderBase subclass whose constructor passes peer, token and role straight to the
 * superclass.
 */
package unnamed;

import android.os.IBinder;

public final class BinderHandle extends BinderBase {
	public BinderHandle(IBinder peer, String capabilityToken, byte role) {
		super(peer, capabilityToken, role);
	}
}
