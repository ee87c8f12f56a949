/*
 * Animation listener tied to a SwipeRefreshLayout, with behavior chosen by mode; only the end
 * callback does anything. In mode 0, when the layout's flag d is set, it makes z fully opaque,
 * starts it and records t's top in n; otherwise it calls f. In every other mode it builds a new
 * mode-1 SwipeRefreshAnimation of 150 ms, stores it in B and starts it on t.
 */
package unnamed;

import android.view.animation.Animation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class SwipeRefreshAnimationListener implements Animation.AnimationListener {
   public final byte mode;
   public final SwipeRefreshLayout layout;

   
   public SwipeRefreshAnimationListener(SwipeRefreshLayout layout, byte mode) {
      this.mode = mode;
      this.layout = layout;
   }
   private final void onAnimationStartHide(Animation animation) {
	      ;
	   }

	   private final void onAnimationEndShow(Animation animation) {
	      ;
	   }

	   private final void onAnimationStartShow(Animation animation) {
	      ;
	   }

	   private final void onAnimationEndHide(Animation animation) {
	      ;
	   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      byte mode = this.mode;
      SwipeRefreshLayout refreshLayout = this.layout;
      switch(mode) {
      case 0:
         if (refreshLayout.d) {
            // Alpha 255 is fully opaque.
            refreshLayout.z.setAlpha(255);
            refreshLayout.z.start();
            refreshLayout.n = refreshLayout.t.getTop();
         } else {
            refreshLayout.f();
         }
         break;

      default:
         refreshLayout.B = new SwipeRefreshAnimation(refreshLayout, (byte)1);
         refreshLayout.B.setDuration(150L);
         // t's listener is detached and its current animation cleared before the new animation in
         // B starts on it.
         refreshLayout.t.animationListener = null;
         refreshLayout.t.clearAnimation();
         refreshLayout.t.startAnimation(refreshLayout.B);
      }

   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
      switch(this.mode) {
      case 0:
         ;
      default:
         ;
      }
   }

   @Override
   public final void onAnimationStart(Animation animation) {
      switch(this.mode) {
      case 0:
         ;
      default:
         ;
      }
   }
}
