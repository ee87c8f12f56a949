/*
 * Picks an insets controller implementation by API level: one for 35 and above, one for 30 to 34,
 * and a legacy one below 30.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsHelper {
	
	public final AnimationUtils controller;
	
	public WindowInsetsHelper(Window window, View view) {
		ControllerCallback callback = new ControllerCallback(view);
		int sdkInt = Build.VERSION.SDK_INT;
		if(sdkInt >= 35) {
			controller = new WindowControllerCompat(window, callback);
		}
		else if(sdkInt >= 30) {
			controller = new InsetsControllerApi30(window, callback);
		}
		else {
			controller = new InsetsControllerLegacy(window, callback);
		}
	}
	/**
	 * WindowInsetsController exists only from API 30, so this constructor uses only the two newer
	 * implementations.
	 */
	public WindowInsetsHelper(WindowInsetsController winsetscontroller) {
		int sdkInt = Build.VERSION.SDK_INT;
		if(sdkInt >= 35) {
			controller = new WindowControllerCompat(winsetscontroller, new ControllerCallback(winsetscontroller));
		}
		else {
			controller = new InsetsControllerApi30(winsetscontroller, new ControllerCallback(winsetscontroller));
		}
	}
}
