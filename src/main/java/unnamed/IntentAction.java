/*
 * Holds an Intent given at construction as an Action; execute checks that intent for null first.
 */
package unnamed;

import android.content.Intent;

public final class IntentAction extends Action {

  public final Intent intent;

  public IntentAction(Intent intent, Callback callback) {
    this.intent = intent;
  }

  @Override
  public final void execute() {
    if (this.intent != null) {
      throw null;
    }
  }
}
