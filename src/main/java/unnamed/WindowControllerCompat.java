package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

/**
 * Window insets controller, created either from a {@link Window} or from a
 * platform {@link WindowInsetsController}.
 */
public final class WindowControllerCompat extends InsetsControllerApi30 {

  /**
   * Both constructors only pass their arguments to InsetsControllerApi30.
   */
  public WindowControllerCompat(Window window, ControllerCallback callback) {
    super(window, callback);
  }

  public WindowControllerCompat(WindowInsetsController windowInsetsController, ControllerCallback callback) {
    super(windowInsetsController, callback);
  }
}
