package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * Document order by kind: 0 name ascending, 1 newest first, 2 name descending, 3 oldest first.
 * The scratchpad comes first in every order: the drawer takes row 0 for it.
 */
public final class SortOption implements Comparator<File> {
    public final byte kind;

    public SortOption(byte kind) {
        this.kind = kind;
    }

    @Override
    public int compare(File a, File b) {
        boolean scratchA = a.getName().equals("ScratchPad.calc"), scratchB = b.getName().equals("ScratchPad.calc");
        if (scratchA != scratchB) {
            return scratchA ? -1 : 1;
        }
        switch (kind) {
            case 0:
                return a.getName().compareToIgnoreCase(b.getName());
            case 2:
                return b.getName().compareToIgnoreCase(a.getName());
            case 3:
                return Long.compare(a.lastModified(), b.lastModified());
            default:
                return Long.compare(b.lastModified(), a.lastModified());
        }
    }
}
