/*
 * Completes a helper-text switch on a HelperTextAnimator. At start, the incoming view is made
 * visible at alpha 0. At end, the owner records endState and drops its animatorSet, the outgoing
 * view is hidden, and the incoming view's translation and alpha are reset.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

public final class TextSwitchAnimatorListener extends AnimatorListenerAdapter {
  public final HelperTextAnimator owner;
  public final byte endState;
  public final TextView hideView;
  public final byte resetFlag;
  public final TextView showView;

  public TextSwitchAnimatorListener(HelperTextAnimator owner, int endState, TextView hideView, int resetFlag, TextView showView) {
    this.owner = owner;
    this.endState = (byte) endState;
    this.hideView = hideView;
    this.resetFlag = (byte) resetFlag;
    this.showView = showView;
  }

  @Override
  public void onAnimationEnd(Animator animator) {
    this.owner.currentState = this.endState;
    this.owner.animatorSet = null;
    TextView textView = this.hideView;
    if (textView != null) {
      textView.setVisibility(View.INVISIBLE);
      // With resetFlag 1, the owner's errorView text is cleared, but only when a hideView was
      // given.
      if (this.resetFlag == 1 && this.owner.errorView != null) {
        this.owner.errorView.setText(null);
      }
    }
    if ((textView = this.showView) != null) {
      textView.setTranslationY(0.0f);
      this.showView.setAlpha(1.0f);
    }
  }

  @Override
  public void onAnimationStart(Animator animator) {
    TextView textView = this.showView;
    if (textView != null) {
      textView.setVisibility(View.VISIBLE);
      this.showView.setAlpha(0.0f);
    }
  }
}
