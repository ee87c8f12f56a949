package unnamed;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * A {@link CountDownTimer} that counts down the delay configured on a
 * {@link MessageDialog}. Initialised from {@link MessageDialog#timeoutSeconds}
 * and updates the button label on each tick.
 */
public final class DialogCountdownTimer extends CountDownTimer {

  /** The dialog whose button label is being updated. */
  public final MessageDialog dialog;

  /** The button whose text is updated on each tick. */
  public final Button button;

  /** Remaining seconds, initialised from {@link MessageDialog#timeoutSeconds}. */
  public int secondsLeft;

  public DialogCountdownTimer(MessageDialog messageDialog, long l, Button button) {
    // Ticks once per second for l milliseconds.
    super(l, 1000L);
    this.dialog = messageDialog;
    this.button = button;
    this.secondsLeft = messageDialog.timeoutSeconds;
  }

  @Override
  public final void onFinish() {
    MessageDialog messageDialog = this.dialog;
    // Dismissal and timeoutListener happen only while the dialog still shows, so a dialog closed by
    // hand triggers neither.
    if (messageDialog.dialog.isShowing()) {
      messageDialog.dialog.dismiss();
      if (messageDialog.timeoutListener != null) {
        messageDialog.timeoutListener.run();
      }
    }
  }

  @Override
  public final void onTick(long l) {
    // Adding 500 ms rounds to the nearest second, for example 2600 ms becomes 3 and 2400 ms
    // becomes 2.
    int seconds = (int) ((500L + l) / 1000L);
    this.secondsLeft = seconds;
    MessageDialog messageDialog = this.dialog;
    Object[] args = new Object[]{seconds};
    // timeoutLabelId is used as a string resource id whose format receives the seconds.
    this.button.setText((CharSequence) String.format(messageDialog.context.getString(messageDialog.timeoutLabelId), args));
  }
}
