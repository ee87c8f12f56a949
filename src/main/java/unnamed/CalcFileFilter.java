package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts .calc files (any case of the extension).
 */
public final class CalcFileFilter implements FileFilter {
    public final byte kind;

    public CalcFileFilter(byte kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file) {
        return file.isFile() && file.getName().toLowerCase().endsWith(".calc");
    }
}
