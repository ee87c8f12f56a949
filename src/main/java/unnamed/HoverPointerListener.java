/*
 * Hover listener that changes a view's pointer icon: one hover action code sets system icon 1014
 * using the activity as context, and another clears the icon to null. It always returns false, so
 * the event is not consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;

import de.welvelia.calctape.activities.main.CalcTapeActivity;

public final class HoverPointerListener implements View.OnHoverListener {
   public final CalcTapeActivity activity;

   public HoverPointerListener(CalcTapeActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onHover(View view, MotionEvent event) {
      String cached = CalcTapeActivity.priceCache;
      int action = event.getAction();
      if (action == 9) {
         view.setPointerIcon(PointerIcon.getSystemIcon(this.activity, 1014));
      } else if (action == 10) {
         view.setPointerIcon((PointerIcon)null);
      }

      return false;
   }
}
