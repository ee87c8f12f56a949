package unnamed;

import android.text.SpannableStringBuilder;

import java.io.File;
import java.util.Comparator;

/**
 * One comparator for two orderings picked by kind. target must be of the type that kind expects,
 * or the cast throws ClassCastException.
 */
public final class MultiComparator implements Comparator {
    public final byte kind;
    public final Object target;

    public MultiComparator(Object obj, byte kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                // Kind 0: both arguments are path strings, compared as File objects by the wrapped
                // comparator.
                return ((Comparator) target).compare(new File((String) obj), new File((String) obj2));
            default:
                // Kind 1: orders spans by start offset in the builder. A span not attached to it
                // has start -1 and sorts first.
                SpannableStringBuilder builder = (SpannableStringBuilder) target;
                return Integer.compare(builder.getSpanStart(obj), builder.getSpanStart(obj2));
        }
    }
}
