package unnamed;

/**
 * A number found in pasted text: its range, its text, the decimal separator it seems to use (null
 * when it only has grouping), whether that separator could also be grouping, and whether its
 * grouping is invalid.
 */
public final class NumberToken {
    public final int start;
    public final int end;
    public final String text;
    public final Character decimalSeparator;
    public final boolean ambiguous;
    public final boolean malformed;

    public NumberToken(int start, int end, String text, Character decimalSeparator, boolean ambiguous, boolean malformed) {
        this.start = start;
        this.end = end;
        this.text = text;
        this.decimalSeparator = decimalSeparator;
        this.ambiguous = ambiguous;
        this.malformed = malformed;
    }
}
