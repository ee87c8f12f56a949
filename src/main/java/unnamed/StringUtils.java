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

    /** The three parts joined, e.g. ("\n", "a", " = 1") gives "\na = 1", to append more to. */
    public static StringBuilder joinToBuilder(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    /** The element count places from the end of the list: 1 is the last one. */
    public static Object getFromEnd(int count, java.util.List<?> list) {
        return list.get(list.size() - count);
    }

    /**
     * The document sort orders as the stored codes 1..4: by name ascending, default, by name
     * descending, by modification.
     */
    public static final int[] sortOrders = {1, 2, 3, 4};

    /** The 0-based position of a 1-based sort code, e.g. 1 gives 0. */
    public static int ordinal(int code) {
        return code - 1;
    }
}
