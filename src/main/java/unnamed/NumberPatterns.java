package unnamed;

import java.util.regex.Pattern;

/**
 * Patterns for cleaning pasted text and finding its numbers.
 */
public final class NumberPatterns {
    /** Invisible characters that come along with copied text (zero-width spaces, BOM). */
    public static final Pattern STRIP = Pattern.compile("[\\u200B-\\u200D\\u2060\\uFEFF]");
    /** A space used as grouping inside a number, as in "1 234 567". */
    public static final Pattern SPACES = Pattern.compile("(?<=\\d)[ \\u00A0\\u202F](?=\\d{3}(?!\\d))");
    /** Digits with '.' or ',' between digit groups. */
    public static final Pattern NUMBERS = Pattern.compile("\\d+(?:[.,]\\d+)+");

    /**
     * Whether separator groups the digits validly: groups of three after a first group of one to
     * three digits ("1,234,567"), or the Indian form with two-digit groups before the last three
     * ("12,34,567").
     */
    public static boolean hasValidGrouping(String number, char separator) {
        String[] groups = number.split(Pattern.quote(String.valueOf(separator)), -1);
        if (groups.length < 2 || groups[0].isEmpty() || groups[groups.length - 1].length() != 3) {
            return false;
        }
        boolean western = groups[0].length() <= 3;
        boolean indian = groups[0].length() <= 2;
        for (int i = 1; i < groups.length - 1; i++) {
            western &= groups[i].length() == 3;
            indian &= groups[i].length() == 2;
        }
        return western || indian;
    }
}
