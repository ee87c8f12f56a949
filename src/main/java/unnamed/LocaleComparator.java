package unnamed;

import java.text.Collator;
import java.util.Comparator;

import de.welvelia.calctape.jni.CalcTapeKeyboardLayout;

/**
 * Sorts by the current locale's collation: kind 1 keyboard layouts by caption, kind 2
 * {display name, tag} pairs by display name.
 */
public final class LocaleComparator implements Comparator<Object> {
    public final byte kind;
    public final Collator collator = Collator.getInstance();

    public LocaleComparator(byte kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        if (kind == 1) {
            return collator.compare(String.valueOf(((CalcTapeKeyboardLayout) a).getCaption()), String.valueOf(((CalcTapeKeyboardLayout) b).getCaption()));
        }
        return collator.compare(((String[]) a)[0], ((String[]) b)[0]);
    }
}
