/*
 * Supplies a platform back-invoked callback by wrapping this object and the given event in a
 * BackCallbackWrapper.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

final public class BackCallbackCreator extends BackCallbackBase
{


@Override
public final OnBackInvokedCallback createCallback(BackEvent priority) {
    return new BackCallbackWrapper(this, priority);
}
}
