/*
 * Bit flags for text markup: each non-zero constant occupies its own bit, so flags combine with
 * OR.
 */
package de.welvelia.calctape.jni;

public final class CalcTapeMarkupFlags {
    private CalcTapeMarkupFlags() {
        // utility class
    }

    public static final int NONE = 0;
    public static final int BOLD = 1 << 0;
    public static final int ITALIC = 1 << 1;
    public static final int HEADING = 1 << 2;
    public static final int MARKER = 1 << 3;
}
