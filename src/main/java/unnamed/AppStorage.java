package unnamed;

import java.io.File;

import de.welvelia.calctape.CalcTapeApp;

/**
 * The app's storage folders.
 */
public final class AppStorage {
    public static File getLogDirectory() {
        File file = new File(CalcTapeApp.getAppContext().getFilesDir(), "logs");
        file.mkdirs();
        return file;
    }
}
