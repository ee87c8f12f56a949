package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * .calc documents in a folder: kind 1 every one, kind 0 all but the scratchpad.
 */
public final class DocumentFileFilter implements FileFilter {
    public final byte kind;

    public DocumentFileFilter(byte kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        return file.isFile() && name.endsWith(".calc") && (kind != 0 || !name.equals("ScratchPad.calc"));
    }
}
