/*
 * Computes a slide offset from a view's Y translation and its parent's height. Direction 0 shifts
 * up by the height and any other direction shifts down. Example: height 800 and translationY 20
 * give -780 or 820.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public final class SlideTranslation extends AppSettings {
   public final byte direction;

   public SlideTranslation(byte direction) {
      this.direction = direction;
   }

   @Override
   public final float getSlideOffset(View view, ViewGroup group) {
      switch(this.direction) {
      case 0:
         return view.getTranslationY() - (float)group.getHeight();
      default:
         return (float)group.getHeight() + view.getTranslationY();
      }
   }
}
