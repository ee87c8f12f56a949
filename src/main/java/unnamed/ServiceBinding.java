/*
 * Stores a binding's target, type, name, qualifier and singleton flag, and builds a Binding from
 * them: a SingletonBinding for singletons, otherwise whatever BindingRegistry returns for the
 * type.
 */
package unnamed;

import java.io.Serializable;

public abstract class ServiceBinding implements Provider, Serializable {
    /**
     * Transient, so this cache is skipped when the binding is serialized.
     */
    public transient Provider cachedProvider;
    public final Object target;
    public final Class type;
    public final String name;
    public final String qualifier;
    public final boolean singleton;

    public ServiceBinding(Object target, Class type, String name, String qualifier, boolean singleton) {
        this.target = target;
        this.type = type;
        this.name = name;
        this.qualifier = qualifier;
        this.singleton = singleton;
    }

    public final Binding createBinding() {
        // The registry result is cast to Binding at run time.
        return (Binding)(this.singleton ? new SingletonBinding(this.type) : BindingRegistry.forType(this.type));
    }
}
