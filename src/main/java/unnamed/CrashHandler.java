/*
 * Logs an uncaught throwable, records a crash flag in the review prompt preferences, saves the
 * attached editor's document if there is one, then hands off to the handler that was the default
 * when this object was built.
 */
package unnamed;

import de.welvelia.calctape.editor.Editor;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    public Editor editor;

    public final void uncaughtException(Thread thread, Throwable throwable){
        CommonUtils.logErrorWithThrowable("UncaughtException: ", throwable);
        // Any failure while writing the flag is swallowed, so the document save and the delegation
        // below still run.
        try {
            ReviewPromptManager.getInstance().prefs.edit().putBoolean("crash_this_session", true).commit();
        } catch (Throwable ignored) {
        }
        Editor current = editor;
        if (current != null) {
            current.saveDocument();
        }
        defaultHandler.uncaughtException(thread, throwable);
    }
}
