package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

/**
 * One listener for three cases chosen by kind. Kinds 0 and 1 are item animations of
 * ItemChangeAnimator; kind 2 removes a snapshot view. The fields hold different types per kind, so
 * each callback's casts must match the constructor used.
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

   /**
    * Kind 1; this constructor differs from the kind 0 one only by the order of its View and
    * ViewPropertyAnimator parameters.
    */
   public AnimationCleanup(ItemChangeAnimator animator, androidx.recyclerview.widget.o holder, View itemView, ViewPropertyAnimator animatorAnimation) {
      this.kind = 1;
      this.owner = animator;
      this.holder = holder;
      this.itemView = itemView;
      this.animator = animatorAnimation;
   }

   public AnimationCleanup(ItemChangeAnimator animator, androidx.recyclerview.widget.o holder, ViewPropertyAnimator animatorAnimation, View itemView) {
      this.kind = 0;
      this.owner = animator;
      this.holder = holder;
      this.animator = animatorAnimation;
      this.itemView = itemView;
   }

   @Override
   public void onAnimationCancel(Animator animation) {
      // Only kind 1 restores full alpha on cancel.
      switch(this.kind) {
      case 1:
         this.itemView.setAlpha(1.0F);
         return;
      default:
         super.onAnimationCancel(animation);
      }
   }

   @Override
   public final void onAnimationEnd(Animator animation) {
      switch(this.kind) {
      // The listener is detached first so the reused ViewPropertyAnimator stops reporting here.
      // The holder is then marked finished and dropped from removeAnimations before the all-done
      // check.
      case 0:
         ((ViewPropertyAnimator)this.animator).setListener(null);
         this.itemView.setAlpha(1.0F);
         ItemChangeAnimator ai = (ItemChangeAnimator)this.owner;
         androidx.recyclerview.widget.o removedHolder = (androidx.recyclerview.widget.o)this.holder;
         ai.dispatchFinished(removedHolder);
         ai.removeAnimations.remove(removedHolder);
         ai.dispatchFinishedWhenDone();
      break;
      // Same order as kind 0, but the holder is removed from addAnimations.
      case 1:
         ((ViewPropertyAnimator)this.animator).setListener(null);
         ItemChangeAnimator itemAnimator = (ItemChangeAnimator)this.owner;
         androidx.recyclerview.widget.o addedHolder = (androidx.recyclerview.widget.o)this.holder;
         itemAnimator.dispatchFinished(addedHolder);
         itemAnimator.addAnimations.remove(addedHolder);
         itemAnimator.dispatchFinishedWhenDone();
      break;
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
            hostView.setVisibility(0);
         }
      }
   }

   @Override
   public void onAnimationStart(Animator animation) {
      switch(this.kind) {
      case 0:
         ((ItemChangeAnimator)this.owner).getClass();
         return;
      case 1:
         ((ItemChangeAnimator)this.owner).getClass();
         return;
      default:
         super.onAnimationStart(animation);
      }
   }
}
