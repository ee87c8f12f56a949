/*
 * Transition event callbacks whose default onTransitionStart and onTransitionFinish forward to
 * onTransitionBegin and onTransitionEnd, so implementers only write those two.
 */
package unnamed;

import androidx.transition.Transition;

public interface TransitionCallbacks {
    void onTransitionBegin(Transition transition);

    void onTransitionCancel(Transition transition);

    void onTransitionEnd(Transition transition);

    default void onTransitionFinish(Transition transition) {
        onTransitionEnd(transition);
    }

    void onTransitionPause();

    void onTransitionResume();

    default void onTransitionStart(Transition transition) {
        onTransitionBegin(transition);
    }
}
