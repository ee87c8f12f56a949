package unnamed;

/**
 * String helpers of the app.
 */
public final class StringUtils {

    /**
     * The message followed by the value, e.g. "Unsupported button size 7".
     */
    public static String concat(int value, String message) {
        return message + value;
    }

    /** The element count places from the end of the list: 1 is the last one. */
    public static Object getFromEnd(int count, java.util.List<?> list) {
        return list.get(list.size() - count);
    }
}
