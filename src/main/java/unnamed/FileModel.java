package unnamed;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * The drawer's document list (implemented by LocalFileListAdapter): the entries, the document at a
 * position, and the file operations the drawer offers.
 */
public interface FileModel {
    int getCount();

    void reloadFiles();

    void reload();

    void deleteItem(int pos) throws Exception;

    TapeFileRef duplicateFile(TapeFileRef originalRef, String targetTitle) throws IOException, URISyntaxException;

    boolean fileExists(TapeFileRef pathRef);

    TapeFileRef getPathAt(int position);

    TapeFileRef resolvePathAt(int pos);

    TapeFileRef renameFile(TapeFileRef old, String targetFn) throws Exception;

    void setSelected(TapeFileRef selected);
}
