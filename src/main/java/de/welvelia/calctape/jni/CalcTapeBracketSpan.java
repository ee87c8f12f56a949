package de.welvelia.calctape.jni;

/**
 * Represents the computed scope of a single bracket pair in a tape document.
 *
 * <p>State constants:
 * <ul>
 *   <li>{@link #STATE_CLOSED}         — bracket pair is closed</li>
 *   <li>{@link #STATE_OPEN}           — bracket is open</li>
 *   <li>{@link #STATE_NO_OPENING}     — there is no opening bracket</li>
 *   <li>{@link #STATE_OPEN_AT_DIVIDER}— bracket is open at a divider</li>
 * </ul>
 */
public class CalcTapeBracketSpan {

    /** Bracket pair is closed. */
    public static final int STATE_CLOSED = 0;

    /** Bracket is open. */
    public static final int STATE_OPEN = 1;

    /** There is no opening bracket. */
    public static final int STATE_NO_OPENING = 2;

    /** Bracket is open at a divider. */
    public static final int STATE_OPEN_AT_DIVIDER = 3;

    /** 0-based index of the opening bracket line; negative if there is none. */
    public final int openLine;

    /** 0-based index of the closing line. */
    public final int closeLine;

    /** 0-based index of the last line of this span. */
    public final int endLine;

    /** Nesting depth. */
    public final int depth;

    /** One of {@link #STATE_CLOSED}, {@link #STATE_OPEN}, {@link #STATE_NO_OPENING}, or {@link #STATE_OPEN_AT_DIVIDER}. */
    public final int state;

    /**
     * Immutable value; the constructor does not check that the lines are ordered or that state is
     * one of the constants.
     */
    public CalcTapeBracketSpan(final int openLine, final int closeLine, final int endLine, final int depth, final int state) {
        this.openLine  = openLine;
        this.closeLine = closeLine;
        this.endLine   = endLine;
        this.depth     = depth;
        this.state     = state;
    }

    /**
     * Returns {@code true} if the given 0-based {@code lineIndex} lies within this span (inclusive).
     * Always returns {@code false} if there is no opening line.
     */
    public boolean covers(final int lineIndex) {
        return this.openLine >= 0 && lineIndex >= this.openLine && lineIndex <= this.endLine;
    }

    /** Returns {@code true} if the state is {@link #STATE_OPEN} or {@link #STATE_OPEN_AT_DIVIDER}. */
    public boolean isOpen() {
        // STATE_CLOSED and STATE_NO_OPENING, as well as any other value, count as not open.
        return this.state == STATE_OPEN || this.state == STATE_OPEN_AT_DIVIDER;
    }
}
