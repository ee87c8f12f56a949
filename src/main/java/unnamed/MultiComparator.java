package unnamed;

import android.text.SpannableStringBuilder;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonGroup;

import java.io.File;
import java.util.Comparator;

/**
 * One comparator for three orderings picked by kind. target must be of the type that kind expects,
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
            case 1:
                SpannableStringBuilder builder = ((SpannableCopy) target).builder;
                // Kind 1: orders spans by start offset in the builder. A span not attached to it
                // has start -1 and sorts first.
                return Integer.compare(builder.getSpanStart(obj), builder.getSpanStart(obj2));
            default:
                // Other kinds: Boolean order puts false before true. Buttons with w false come
                // first, then unpressed before pressed, and ties fall back to child order in the
                // group.
                MaterialButton materialButton = (MaterialButton) obj;
                MaterialButton materialButton2 = (MaterialButton) obj2;
                final MaterialButtonGroup materialButtonGroup = (MaterialButtonGroup) target;
                Object groupConstant = MaterialButtonGroup.v;
                Boolean valueOf = Boolean.valueOf(materialButton.w);
                Boolean valueOf2 = Boolean.valueOf(materialButton2.w);
                int compareTo = valueOf.compareTo(valueOf2);
                if (compareTo != 0) {
                    return compareTo;
                }
                Boolean valueOf3 = Boolean.valueOf(materialButton.isPressed());
                Boolean valueOf4 = Boolean.valueOf(materialButton2.isPressed());
                int compareTo2 = valueOf3.compareTo(valueOf4);
                if (compareTo2 != 0) {
                    return compareTo2;
                }
                int indexOfChild = materialButtonGroup.indexOfChild(materialButton);
                int indexOfChild2 = materialButtonGroup.indexOfChild(materialButton2);
                if (indexOfChild < indexOfChild2) {
                    return -1;
                }
                if (indexOfChild > indexOfChild2) {
                    return 1;
                }
                return 0;
        }
    }
}
