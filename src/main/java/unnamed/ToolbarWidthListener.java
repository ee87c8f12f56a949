/*
 * Event listener that, when enabled, sets its toolbar's layout width to -1 (MATCH_PARENT) and
 * applies the params again. The event data and the constructor's view source are not used.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarWidthListener implements OnEventListener {
   public final boolean enabled;
   public final Toolbar toolbar;

   public ToolbarWidthListener(ViewSource viewSource, boolean enabled, Toolbar toolbar) {
      this.enabled = enabled;
      this.toolbar = toolbar;
   }

   @Override
   public final void onEvent(EventData eventData) {
      if (this.enabled) {
         ViewGroup.LayoutParams layoutParams = this.toolbar.getLayoutParams();
         layoutParams.width = -1;
         this.toolbar.setLayoutParams(layoutParams);
      }

   }
}
