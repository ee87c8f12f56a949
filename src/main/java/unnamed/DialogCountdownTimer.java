package unnamed;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * A {@link CountDownTimer} that counts down the delay configured on a
 * {@link MaterialAlertBuilder}. Initialised from {@link MaterialAlertBuilder#styleFlags}
 * and updates the button label on each tick.
 */
public final class DialogCountdownTimer extends CountDownTimer {

  /** The dialog whose button label is being updated. */
  public final MaterialAlertBuilder dialog;

  /** The button whose text is updated on each tick. */
  public final Button button;

  /** Remaining seconds, initialised from {@link MaterialAlertBuilder#styleFlags}. */
  public int secondsLeft;

  public DialogCountdownTimer(MaterialAlertBuilder materialAlertBuilder, long l, Button button) {
    // Ticks once per second for l milliseconds.
    super(l, 1000L);
    this.dialog = materialAlertBuilder;
    this.button = button;
    this.secondsLeft = materialAlertBuilder.styleFlags;
  }

  @Override
  public final void onFinish() {
    MaterialAlertBuilder materialAlertBuilder = this.dialog;
    // Dismissal and showRunnable happen only while the dialog still shows, so a dialog closed by
    // hand triggers neither.
    if (materialAlertBuilder.dialog.isShowing()) {
      materialAlertBuilder.dialog.dismiss();
      if (materialAlertBuilder.showRunnable != null) {
        materialAlertBuilder.showRunnable.run();
      }
    }
  }

  @Override
  public final void onTick(long l) {
    // Adding 500 ms rounds to the nearest second, for example 2600 ms becomes 3 and 2400 ms
    // becomes 2.
    int seconds = (int) ((500L + l) / 1000L);
    this.secondsLeft = seconds;
    MaterialAlertBuilder materialAlertBuilder = this.dialog;
    Object[] args = new Object[]{seconds};
    // extraFlags is used as a string resource id whose format receives the seconds.
    this.button.setText((CharSequence) String.format((String) materialAlertBuilder.context.getString(materialAlertBuilder.extraFlags), (Object[]) args));
  }
}
