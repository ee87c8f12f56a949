/*
 * Holds a key and the two values seen for it, and builds the exception that reports them, such as
 * "Multiple entries with same key: a=1 and a=2".
 */
package unnamed;

public final class KeyValueTriple {
    public final Object key;
    public final Object value1;
    public final Object value2;

    public final IllegalArgumentException duplicateKeyError() {
        return new IllegalArgumentException("Multiple entries with same key: " + String.valueOf(key) + "=" + value1
                + " and " + key + "=" + value2);
    }

    public KeyValueTriple(Object key, Object value1, Object value2) {
        this.key = key;
        this.value1 = value1;
        this.value2 = value2;
    }
}
