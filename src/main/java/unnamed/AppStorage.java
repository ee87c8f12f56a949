package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.editor.Editor;

/**
 * The app's storage folders: documents (.calc files, the scratchpad among them), keyboards,
 * user buttons and the log; and (as an instance) the editor's document store: it opens and saves
 * the editor's current `.calc` document.
 */
public final class AppStorage {
    public static File getDocumentsDir() {
        // Without mounted external storage, the folder under internal files is returned without
        // being created. The other branches create it.
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            File filesDir = CalcTapeApp.getAppContext().getFilesDir();
            return new File(filesDir, "CalcTape");
        }
        Context activity;
        File dir;
        // privacy_mode 2 uses an app-private directory, but only while currentActivity is set;
        // otherwise the public Documents folder is used.
        if (AppPrefs.getDefaultSharedPreferences(CalcTapeApp.appContext).getInt("privacy_mode", 0) == 2 && (activity = CalcTapeApp.currentActivity) != null) {
            dir = activity.getDir("Documents", 0);
        } else {
            dir = new File(Environment.getExternalStorageDirectory(), "Documents");
        }
        File file = new File(dir, "CalcTape");
        file.mkdirs();
        return file;
    }

    /** The documents folder as a canonical path, the root the file list works under. */
    public static File getStorageDir() throws IOException {
        return getDocumentsDir().getCanonicalFile();
    }

    public static File getKeyboardsDir() {
        return makeDir("app-settings/keyboards");
    }

    public static File getUserButtonsDir() {
        return makeDir("app-settings/user-buttons");
    }

    /** Creates the settings folders under the documents folder. */
    public static void init() {
        getKeyboardsDir();
        getUserButtonsDir();
    }

    public static File getLogDirectory() {
        File file = new File(CalcTapeApp.getAppContext().getFilesDir(), "logs");
        file.mkdirs();
        return file;
    }

    private static File makeDir(String path) {
        File dir = new File(getDocumentsDir(), path);
        dir.mkdirs();
        return dir;
    }

    public final Object context;
    public final Editor editor;
    public TapeFileRef currentDocument;

    public AppStorage(Editor editor) {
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
