/*
 * Activity lifecycle callback that passes each newly created activity to ThemeApplier.applyTo.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public final class ThemeActivityCallbacks extends ActivityCallbacks {
	public ThemeActivityCallbacks() {}

	@Override
	public void onActivityCreated(Activity activity, Bundle state) {
		int targetVersionCode = AppVersion.versionCode;
		ThemeApplier.applyTo(activity);
	}
}
