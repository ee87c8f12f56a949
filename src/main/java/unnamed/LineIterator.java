/*
 * Splits a string into lines lazily, accepting \n, \r and \r\n as breaks and leaving them out of
 * the returned lines. hasNext scans from position to the next break, caches the line end and
 * separator length in lineEnd and nextOffset, and moves state from 0 to 1. next returns the cached
 * slice, moves position past the separator and resets state to 0. A separator length of -1 marks
 * the last line, so the following hasNext moves to state 2.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the lines of a string.
 *
 * STATE_DEFAULT = 0
 * STATE_FILLED = 1
 * STATE_DONE = 2
 */
public final class LineIterator implements Iterator {
    public int lineEnd;
    public final String text;
    public int nextOffset;
    public byte state;
    public int position;

    @Override
    public final boolean hasNext() {
        switch (state) {
            case 0:
                // A negative offset left by the last line ends the iteration for good.
                if (nextOffset < 0) {
                    state = 2;
                    return false;
                }
                String textX = text;
                int index0_ = textX.length();
                // The length starts at 2 for \r\n and drops to 1 for a lone \n or \r. For "a\r\nb"
                // the first line is "a" with length 2, so position moves to 3.
                int separatorLength_ = 2;
                int index = position;
                while (true) {
                    if (index >= textX.length()) {
                        // no line break left: last line
                        separatorLength_ = -1;
                        break;
                    }
                    char ch = textX.charAt(index);
                    if (ch != '\n' && ch != '\r') {
                        index++;
                        continue;
                    }
                    if (ch != '\r' || index + 1 >= textX.length() || textX.charAt(index + 1) != '\n') {
                        separatorLength_ = 1;
                    }
                    index0_ = index;
                    break;
                }
                state = 1;
                nextOffset = separatorLength_;
                lineEnd = index0_;
                return true;
            case 1:
                return true;
            case 2:
            default:
                return false;
        }
    }

    @Override
    public final Object next() {
        // Calling next without hasNext still works, because hasNext performs the scan when state
        // is 0.
        if (!hasNext()) {
            throw new NoSuchElementException();
        } else {
            state = 0;
            String source = text;
            int slice = position;
            int slice2 = lineEnd;
            // After the last line, position lands at length - 1, but it is never read again
            // because state goes to 2.
            position += (lineEnd - position) + nextOffset;
            return source.subSequence(slice, slice2).toString();
        }
    }

    @Override
    public final void remove() {
        throw new java.lang.UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public LineIterator(String str0) {
        text = str0;
    }
}
