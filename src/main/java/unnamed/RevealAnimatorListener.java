/*
 * Reacts to the start and end of a reveal animation on a CircularRevealWidget, with kind choosing
 * the behavior. Kind 0 builds the reveal cache at start and destroys it at end. Any other kind
 * leaves start to the adapter and sets the reveal radius to Float.MAX_VALUE at end.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

// Reveal animation listener
public final class RevealAnimatorListener extends AnimatorListenerAdapter {

    public final CircularRevealWidget revealView;
    public final byte kind;

    public RevealAnimatorListener(CircularRevealWidget view, byte type) {
        this.kind = type;
        this.revealView = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (kind) {
            case 0:
                revealView.destroyCircularRevealCache();
                break;
            default:
                RevealInfo revealInfo = revealView.getRevealInfo();
                // The changed info is passed back through setRevealInfo rather than only modified
                // in place.
                revealInfo.radius = Float.MAX_VALUE;
                revealView.setRevealInfo(revealInfo);
                break;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (kind) {
            case 0:
                this.revealView.buildCircularRevealCache();
                break;
            default:
                super.onAnimationStart(animator);
                break;
        }
    }
}
