package unnamed;

import androidx.activity.OnBackPressedCallback;

import de.welvelia.calctape.activities.main.CalcTapeActivity;

/**
 * Back handling of the main screen: the activity closes what is open first; with nothing open the
 * back press goes on to the default handling.
 */
public final class LifecycleListener extends OnBackPressedCallback {
    public final CalcTapeActivity activity;

    public LifecycleListener(CalcTapeActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        if (activity.handleBack()) return;
        setEnabled(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        setEnabled(true);
    }
}
