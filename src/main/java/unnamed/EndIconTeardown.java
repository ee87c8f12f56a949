/*
 * End-icon delegate whose setUp, in mode 0, clears the host's long-click listener. It clears both
 * the host field and the icon button's listener, then updates the button's long-clickable state.
 * In every other mode setUp does nothing.
 */
package unnamed;

import com.google.android.material.internal.CheckableImageButton;

public final class EndIconTeardown extends EndIconDelegateBase {
   public final byte mode;

   public EndIconTeardown(EndIconHost endIconHost, byte mode) {
      super(endIconHost);
      this.mode = mode;
   }

   @Override
   public void setUp() {
      switch(this.mode) {
      case 0:
         EndIconHost host = this.endIconHost;
         host.endIconOnLongClickListener = null;
         CheckableImageButton iconView = host.endIconView;
         iconView.setOnLongClickListener(null);
         UiUtils.updateLongClickable(iconView, null);
      default:
      }
   }
}
