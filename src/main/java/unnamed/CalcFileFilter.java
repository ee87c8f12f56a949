package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts .calc files (any case of the extension): kind 0 the documents of the old internal
 * folder, kind 1 the drawer's documents (the drawer puts the scratchpad first itself), kind 2 the
 * documents of an earlier installation, which leaves out the scratchpad every install makes.
 */
public final class CalcFileFilter implements FileFilter {
    public final byte kind;

    public CalcFileFilter(byte kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file) {
        return file.isFile() && file.getName().toLowerCase().endsWith(".calc")
                && !(kind == 2 && file.getName().equals(TapeFileRef.ofScratchPad().getFileName()));
    }
}
