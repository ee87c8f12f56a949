package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * Document order by kind: 0 name ascending, 1 newest first, 2 name descending, 3 oldest first.
 */
public final class SortOption implements Comparator<File> {
    public final byte kind;

    public SortOption(byte kind) {
        this.kind = kind;
    }

    @Override
    public int compare(File a, File b) {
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
