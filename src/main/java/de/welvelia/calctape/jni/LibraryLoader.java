/*
 * Loads the CalcTapeLibJni native library once, during static initialization, which subclasses
 * such as CalcTapeThemes also trigger. A load failure is recorded instead of thrown, and
 * assertJniLibIsLoaded rethrows it on demand.
 */
package de.welvelia.calctape.jni;

public class LibraryLoader {

    private static final boolean libraryLoaded = load();

    private static boolean load() {
        boolean loadResult = true;
        try {
            System.loadLibrary("CalcTapeLibJni");
        } catch (UnsatisfiedLinkError ex) {
            loadResult = false;
        }
        return loadResult;
    }

    public void assertJniLibIsLoaded() {
        if (!libraryLoaded) {
            throw new UnsatisfiedLinkError("Could not load CalcTapeLibJni");
        }
    }
}
