/*
 * Immutable start and end pair that SFRCalcPad builds from the first two elements of a native int
 * array.
 */
package de.welvelia.calctape.jni;

/**
 * Comment range
 */
public class SFRCommentRange {
    public final int start;
    public final int end;

    public SFRCommentRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}

// EOF
