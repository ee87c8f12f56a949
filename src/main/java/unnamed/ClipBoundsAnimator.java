/*
 * Keeps a view's clip bounds correct at the end of a clip animation and across transition pauses.
 * When the animation ends, the view is clipped to targetBounds if it ran forward or to
 * originalBounds if it ran in reverse. A pause saves the view's current clip in its
 * transition_clip tag and shows targetBounds. A later resume reads that tag back into the clip and
 * then clears it, so each resume relies on an earlier pause.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.View;

import androidx.transition.ChangeClipBounds;
import androidx.transition.Transition;

/**
 * Listener that applies the start or end clip bounds of a view when the animation ends, and saves
 * and restores the view's clip bounds around transition pauses.
 */
public final class ClipBoundsAnimator extends AnimatorListenerAdapter
        implements TransitionCallbacks {

    public final View view;
    public final Rect originalBounds;
    public final Rect targetBounds;

    public ClipBoundsAnimator(View view, Rect originalBounds, Rect targetBounds) {
        this.view = view;
        this.originalBounds = originalBounds;
        this.targetBounds = targetBounds;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Treats the plain end callback as a forward run, so the view ends clipped to
        // targetBounds.
        onAnimationEnd(animation, false);
    }

    @Override
    public final void onAnimationEnd(Animator animator, boolean isReverse) {
        View view = this.view;
        if (!isReverse) {
            view.setClipBounds(targetBounds);
        } else {
            view.setClipBounds(originalBounds);
        }
    }

    @Override
    public final void onTransitionBegin(Transition transition) {}

    @Override
    public final void onTransitionPause() {
        View view = this.view;
        Rect clipBounds = view.getClipBounds();
        // A view with no clip stores ChangeClipBounds.G in the tag instead of null.
        if (clipBounds == null) {
            clipBounds = ChangeClipBounds.G;
        }
        view.setTag(R.id.transition_clip, clipBounds);
        view.setClipBounds(targetBounds);
    }

    @Override
    public final void onTransitionEnd(Transition transition) {}

    @Override
    public final void onTransitionCancel(Transition transition) {}

    @Override
    public final void onTransitionResume() {
        View view = this.view;
        view.setClipBounds((Rect) view.getTag(R.id.transition_clip));
        // Clearing the tag means a second resume with no pause in between would set a null clip.
        view.setTag(R.id.transition_clip, null);
    }
}
