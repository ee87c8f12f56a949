package de.welvelia.calctape;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the app-wide context.
 */
public class CalcTapeApp extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
