package unnamed;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog button with a context: kind 2 (feature gate) starts the 10-day trial for users of the old
 * version; the trial dialog's OK then runs the action the gate parked.
 */
public final class ButtonClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final Runnable action;
    public final byte kind;

    public ButtonClickListener(Context context, Runnable action, byte kind) {
        this.context = context;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 2) MessageDialog.showTrialStarted(context, action);
    }
}
