/*
 * Callback bound to a receiver whose a() casts that receiver to androidx.activity.a, calls its
 * d(), and returns the shared VoidResult.INSTANCE.
 */
package unnamed;

public final class ActionCallback extends BoundReference implements av {
    public final byte kind;

    public ActionCallback(int arity, Object receiver, Class owner, String name, String signature, byte kind) {
        super(arity, receiver, owner, name, signature);
        this.kind = kind;
    }

    @Override
    public final Object a() {
        ((androidx.activity.a) this.receiver).d();
        return VoidResult.INSTANCE;
    }
}
