package unnamed;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.jni.CalcTapeLib;

/**
 * The process-wide calculation library of the open document and its external editor. It is made
 * once and kept across activities.
 */
public final class CalcLibHolder {
    public static final CalcLibHolder instance = new CalcLibHolder();
    public Object calcLib;
    public Object externalEditor;

    public static void register(CalcTapeLib calcLib) {
        instance.calcLib = calcLib;
    }

    /** A licensed user has no variable limit; otherwise the library keeps its own limit. */
    public void initialize() {
        if (CalcTapeApp.isLicensed()) {
            ((CalcTapeLib) calcLib).setMaxVariables(-1);
        }
    }
}
