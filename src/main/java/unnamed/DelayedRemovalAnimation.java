/*
 * Wraps one animation so that container.endViewTransition(child) is called only after the
 * animation has stopped drawing. The constructor posts run on the container; each frame's
 * getTransformation sets running, and run re-posts itself while frames keep arriving. When the
 * wrapped animation ends, ended is set and run is passed to ViewTransitionUtil.runOnPreDraw; run
 * then ends the transition and sets finished.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

public final class DelayedRemovalAnimation extends AnimationSet
  implements Runnable {

  public final ViewGroup container;
  public final View child;
  public boolean ended;
  public boolean finished;
  public boolean running = true;

  public DelayedRemovalAnimation(Animation animation, ViewGroup viewGroup, View view) {
    super(false);
    this.container = viewGroup;
    this.child = view;
    this.addAnimation(animation);
    viewGroup.post(this);
  }

  @Override
  public final boolean getTransformation(long l, Transformation transformation) {
    this.running = true;
    // Once ended, this returns true until run sets finished, so frames keep coming; after that,
    // false stops the animation.
    if (this.ended) {
      return !this.finished;
    }
    if (!super.getTransformation(l, transformation)) {
      this.ended = true;
      ViewTransitionUtil.runOnPreDraw(this.container, this);
    }
    return true;
  }

  @Override
  public final boolean getTransformation(long l, Transformation transformation, float f) {
    this.running = true;
    if (this.ended) {
      return !this.finished;
    }
    if (!super.getTransformation(l, transformation, f)) {
      this.ended = true;
      ViewTransitionUtil.runOnPreDraw(this.container, this);
    }
    return true;
  }

  // Re-posts itself until the animation stopped requesting frames, then ends the view transition.
  @Override
  public final void run() {
    if (!this.ended && this.running) {
      this.running = false;
      this.container.post(this);
      return;
    }
    this.container.endViewTransition(this.child);
    this.finished = true;
  }
}
