package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cached view references for a row with an icon and a text label.
 */
public final class IconTextHolder {
  /**
   * Both fields are public and mutable and are set from outside.
   */
  public ImageView icon;
  public TextView label;
}
