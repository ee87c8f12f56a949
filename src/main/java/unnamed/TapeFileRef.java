/*
 * Wraps a tape file path that the constructor normalizes, so it either begins with file:/ or
 * begins with a slash. toFile resolves file: paths as URIs and all other paths against the app
 * documents directory. The scratch pad path has a fixed file name and gets a title in the current
 * language from the native library. Other paths use their last segment, with the calc extension
 * stripped for the title. Equality and hashing use only the path string.
 */
package unnamed;

import de.welvelia.calctape.jni.CalcTapeLib;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * A reference to a tape file.
 */
public final class TapeFileRef {
    public final String path;

    public TapeFileRef(String path) {
        // For example, "notes/a.calc" becomes "/notes/a.calc", while "/a.calc" and
        // "file:/x/a.calc" are kept unchanged.
        if (path.startsWith("file:/")) {
            this.path = path;
        } else if (path.startsWith("/")) {
            this.path = path;
        } else {
            this.path = "/" + path;
        }
    }

    public static TapeFileRef ofScratchPad() {
        return new TapeFileRef("/ScratchPad.calc");
    }

    public final File toFile() throws URISyntaxException {
        var baseDir = AppStorage.getDocumentsDir();
        if (path.startsWith("file:")) {
            // Only paths kept with a file:/ prefix reach here. A malformed URI makes this throw
            // URISyntaxException.
            return new File(new URI(path));
        }
        return new File(baseDir, path);
    }

    public final String getFileName() {
        if (path.equals("/ScratchPad.calc")) {
            return "ScratchPad.calc";
        }
        // For example, "/dir/t.calc" yields "t.calc".
        int lastSlash = path.lastIndexOf('/');
        return path.substring(lastSlash + 1);
    }

    public final String getTitle() {
        if (path.equals("/ScratchPad.calc")) {
            String lang = KeyboardHelper.getLanguageCode();
            return CalcTapeLib.getScratchpadTitle(lang);
        }
        int lastSlash = path.lastIndexOf('/');
        String fileName = path.substring(lastSlash + 1);
        return ExportUtils.stripCalcExtension(fileName);
    }

    public final boolean isScratchPad() {
        return path.equals("/ScratchPad.calc");
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof TapeFileRef)) {
            return false;
        }
        // The raw strings are compared, so a file: URI and a plain path to the same file count as
        // different refs.
        return ((TapeFileRef) obj).path.equals(path);
    }

    @Override
    public final int hashCode() {
        return path.hashCode();
    }

    @Override
    public final String toString() {
        return path;
    }
}
