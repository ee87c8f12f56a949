/*
 * Immutable pair of start and end positions, set once in the constructor.
 */
package de.welvelia.calctape.jni;

public class CalcTapeCommentRange {
    public final int start;
    public final int end;

    public CalcTapeCommentRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
