package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

/**
 * One listener for cases chosen by kind; kind 2 removes a snapshot view. The fields hold
 * different types per kind, so each callback's casts must match the constructor used.
 */
public final class AnimationCleanup extends AnimatorListenerAdapter {
   public final byte kind;
   public final Object holder;
   public final Object owner;
   public final Object animator;
   public final View itemView;

   /**
    * For kind 2, holder is the snapshot view, animator is the container and owner is the bitmap.
    */
   public AnimationCleanup(AnimatedSnapshotView snapShotView, FrameLayout animationContainer, Bitmap bitmap, View hostView) {
      this.kind = 2;
      this.holder = snapShotView;
      this.animator = animationContainer;
      this.owner = bitmap;
      this.itemView = hostView;
   }

   @Override
   public final void onAnimationEnd(Animator animation) {
      switch(this.kind) {
      default:
         FrameLayout container = (FrameLayout)this.animator;
         Bitmap bitmap = (Bitmap)this.owner;
         View view = (AnimatedSnapshotView)this.holder;
         // The view is removed only if it is still this container's child, and the bitmap is
         // recycled at most once. The host is made visible again (0 is VISIBLE).
         if (view.getParent() == container) {
            container.removeView(view);
         }

         if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
         }

         View hostView = this.itemView;
         if (hostView != null) {
            hostView.setVisibility(View.VISIBLE);
         }
      }
   }
}
