/*
 * Supplies fixed resource ids to ItemStyleBase: one for the item layout and one for the default
 * item margin.
 */
package unnamed;

import android.content.Context;

public final class ItemLayoutStyle extends ItemStyleBase {
   @Override
   public int getItemLayoutResId() {
      return 2131558433;
   }

   @Override
   public int getItemDefaultMarginResId() {
      return 2131165290;
   }

   public ItemLayoutStyle(Context context) {
      super(context);
   }
}
