/*
 * View holder that only passes its item view up to BaseViewHolder.
 */
package unnamed;

import android.view.View;

public final class PlainViewHolder extends BaseViewHolder {
   public PlainViewHolder(View itemView) {
      super(itemView);
   }
}
