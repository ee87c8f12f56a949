package unnamed;

/**
 * The file list as the editor reads it: the number of entries and the document at a position.
 */
public interface FileModel {
    int getCount();

    TapeFileRef getPathAt(int position);
}
