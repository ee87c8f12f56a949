package unnamed;

/**
 * One document taken in by an import: where it went, the name it came with and the name it got.
 */
public final class ImportedFile {
    public final TapeFileRef file;
    public final String originalName;
    public final String importedName;
    public final boolean renamed;

    public ImportedFile(TapeFileRef file, String originalName, String importedName) {
        this.file = file;
        this.originalName = originalName;
        this.importedName = importedName;
        this.renamed = !originalName.equals(importedName);
    }
}
