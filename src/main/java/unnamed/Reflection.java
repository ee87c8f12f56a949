/*
 * Holds a single ReflectionFactory chosen at class load. It is an instance of
 * kotlin.reflect.jvm.internal.ReflectionFactoryImpl when that class loads and casts, and a plain
 * ReflectionFactory otherwise.
 */
package unnamed;

public abstract class Reflection {
    public static final ReflectionFactory factory;

    public static ClassReference getOrCreateKotlinClass(final Class type) {
        ReflectionFactory current = factory;
        // getClass() serves only as a null check on the factory; the result wraps type in a new
        // ClassReference whichever factory was chosen.
        current.getClass();
        return new ClassReference(type);
    }

    static {
        ReflectionFactory instance = null;

        try {
            instance = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            // full reflection is not available; the basic factory is used below
        }

        factory = instance == null ? new ReflectionFactory() : instance;
    }
}
