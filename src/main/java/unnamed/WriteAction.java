package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the content of a file; used by ExportUtils.writeFileAtomically.
 */
public interface WriteAction {
    void writeTo(FileOutputStream out) throws IOException;
}
