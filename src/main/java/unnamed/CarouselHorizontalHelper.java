/*
 * Horizontal orientation helper whose bounds all come from the carousel layout manager; the
 * constructor passes 1 to OrientationHelperBase. getTotalSpace and the left edge in layoutChild
 * both read E(), so each child is placed at that x between the given top and bottom.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

// Orientation helper for horizontal carousel layouts: defines start/end bounds and child layout.
public final class CarouselHorizontalHelper extends OrientationHelperBase {
   public final CarouselLayoutManager layoutManager;

   @Override
   public final int getEndAfterPadding() {
      androidx.recyclerview.widget.k manager = this.layoutManager;
      return manager.n - manager.F();
   }

   @Override
   public final void layoutChild(View view, int top, int bottom) {
      int left = this.layoutManager.E();
      RecyclerView.LayoutParams dest = (RecyclerView.LayoutParams) view.getLayoutParams();
      // The right edge is left plus A(view) plus both horizontal margins, e.g. E() of 16, A(view)
      // of 100 and margins of 8 and 8 give left 16 and right 132.
      androidx.recyclerview.widget.k.N(view, left, top, left + androidx.recyclerview.widget.k.A(view) + dest.leftMargin + dest.rightMargin, bottom);
   }

   @Override
   public final int getTotalSpace() {
      return layoutManager.E();
   }

   @Override
   public final int getStartAfterPadding() {
      return this.layoutManager.o;
   }

   public CarouselHorizontalHelper(CarouselLayoutManager layoutManager) {
      super(1);
      this.layoutManager = layoutManager;
   }
}
