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
