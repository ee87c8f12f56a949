package de.welvelia.calctape;

import unnamed.CalcLibHolder;

/**
 * The app as each test starts it (robolectric.properties): each test is a new process, so the
 * process-wide calculation library left by an earlier test is not taken over.
 */
public class TestCalcTapeApp extends CalcTapeApp {
    @Override
    public void onCreate() {
        CalcLibHolder.instance.calcLib = null;
        CalcLibHolder.instance.externalEditor = null;
        super.onCreate();
    }
}
