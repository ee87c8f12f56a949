/*
 * Keeps an ImageView's matrix consistent while a matrix animation or transition pauses and
 * resumes. On pause, the matrix to return to is stored in the view's tag under
 * R.id.transitionAlpha and the end matrix is shown. On resume, the stored matrix is reapplied and
 * the tag is cleared. canRestore gates only the transition pause: it is true from construction,
 * false once the animation starts or ends, and true again only after a two-argument end that
 * reports reverse.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Matrix;
import android.widget.ImageView;

import androidx.transition.Transition;

public final class ImageMatrixListener extends AnimatorListenerAdapter implements TransitionCallbacks {

    public final Matrix endMatrix;

    public final Matrix startMatrix;

    public final ImageView imageView;

    public boolean canRestore;

    public ImageMatrixListener(ImageView imageView, Matrix startMatrix, Matrix endMatrix) {
        this.startMatrix = startMatrix;
        this.endMatrix = endMatrix;
        this.imageView = imageView;
        this.canRestore = true;
    }

    @Override
    public final void onTransitionPause() {
        if (this.canRestore) {
            ImageView view = this.imageView;
            // The start matrix is stored, so a later resume returns to where the animation began.
            view.setTag(R.id.transitionAlpha, this.startMatrix);
            DragCallback.applyImageMatrix(view, this.endMatrix);
        }
    }

    @Override
    public final void onTransitionResume() {
        ImageView view = this.imageView;
        Matrix savedMatrix = (Matrix) view.getTag(R.id.transitionAlpha);
        if (savedMatrix != null) {
            DragCallback.applyImageMatrix(view, savedMatrix);
            // Clearing the tag stops a second resume from reapplying the same matrix; the
            // animation and transition paths share this one tag slot.
            view.setTag(R.id.transitionAlpha, null);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.canRestore = false;
    }

    @Override
    public final void onAnimationEnd(Animator animation, boolean isReverse) {
        this.canRestore = isReverse;
    }

    @Override
    public final void onAnimationPause(Animator animation) {
        // Requires an ObjectAnimator; its current animated value is the matrix saved for resume.
        Matrix animatedMatrix = (Matrix) ((ObjectAnimator) animation).getAnimatedValue();
        ImageView view = this.imageView;
        view.setTag(R.id.transitionAlpha, animatedMatrix);
        DragCallback.applyImageMatrix(view, this.endMatrix);
    }

    @Override
    public final void onAnimationResume(Animator animation) {
        ImageView view = this.imageView;
        Matrix savedMatrix = (Matrix) view.getTag(R.id.transitionAlpha);
        if (savedMatrix != null) {
            DragCallback.applyImageMatrix(view, savedMatrix);
            view.setTag(R.id.transitionAlpha, null);
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        this.canRestore = false;
    }

    @Override
    public final void onAnimationStart(Animator animation, boolean isReverse) {
        this.canRestore = false;
    }

    @Override
    public final void onTransitionBegin(Transition transition) {
    }

    @Override
    public final void onTransitionCancel(Transition transition) {
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
    }
}
