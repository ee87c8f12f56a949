package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import de.welvelia.calctape.editor.Editor;

/**
 * The instance side of AppStorage: the editor's document store (`new AppStorage(editor)` in the
 * activity), which opens and saves the editor's current `.calc` document. Its members belong in
 * AppStorage. They wait in this file, out of the build, until the editor joins the build: main
 * compiles AppStorage, and these members need the Editor.
 */
final class AppStorageInstanceSide {
    public final Object context;
    public final Editor editor;
    public TapeFileRef currentDocument;

    public AppStorageInstanceSide(Editor editor) {
        this.editor = editor;
        this.context = editor.getContext();
    }

    public boolean exists(TapeFileRef document) throws Exception {
        return document.toFile().exists();
    }

    /** True when the document is the one open and its file is there, so nothing needs writing. */
    public boolean isUnchanged(TapeFileRef document) throws Exception {
        return document.equals(currentDocument) && exists(document);
    }

    /** Loads the document's file into the editor; it becomes the current document. */
    public void open(TapeFileRef document) throws Exception {
        File file = document.toFile();
        if (!file.exists() && document.isScratchPad()) {
            // A first start has no scratchpad yet: it starts empty.
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        try (FileInputStream in = new FileInputStream(file)) {
            currentDocument = document;
            editor.loadDocument(document, in);
        }
    }

    /** Writes the library's document to the current document's file. */
    public void save() throws Exception {
        File file = currentDocument.toFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            editor.calcLib.save(out);
        }
    }
}
