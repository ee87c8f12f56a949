/*
 * Abstract base whose subclasses read and write boolean, float and double values at a long offset
 * within a target object. It also declares hooks on a MessageSchema, unknown-field resolution and
 * applying a list to a MessageBuilder. The no-argument constructor starts the cache as an empty
 * LinkedHashMap, while the int constructor leaves it null.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.List;

public abstract class ValueAccessor {
    public Object cache;

    public ValueAccessor() {
        this.cache = new LinkedHashMap();
    }

    // leaves the cache unset
    public ValueAccessor(int i) {
    }

    public abstract MessageBuilder withList(MessageBuilder builder, List list);

    public abstract UnknownFields resolveUnknownFields(MessageSchema schema, UnknownFields unknownFields);

    public abstract double getDouble(Object target, long offset);

    public abstract float getFloat(Object target, long offset);

    public abstract void putBoolean(Object target, long offset, boolean value);

    public abstract void putDouble(Object target, long offset, double value);

    public abstract void putFloat(Object target, long offset, float value);

    public abstract boolean getBoolean(Object target, long offset);

    public abstract void initSchema(MessageSchema schema);

    public abstract void finishSchema(MessageSchema schema);
}
