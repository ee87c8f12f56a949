package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import de.welvelia.calctape.CalcTapeApp;

/**
 * The app's storage folders: documents (.calc files, the scratchpad among them), keyboards,
 * user buttons and the log.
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
}
