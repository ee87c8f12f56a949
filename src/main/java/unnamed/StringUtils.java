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
}
