/*
 * Makes the target visible when an animation starts, and applies a stored visibility when it ends
 * unless the animation was cancelled first.
 */
package unnamed;

import android.view.View;

public final class ToolbarVisibilityController extends AnimatorUtils {
    public final androidx.appcompat.widget.m view;
    public final byte visibility;
    public boolean suppressed;

    public ToolbarVisibilityController(androidx.appcompat.widget.m view, int visibility) {
        this.view = view;
        // View visibility constants fit in a byte, so the narrowing keeps the value.
        this.visibility = (byte) visibility;
        suppressed = false;
    }

    @Override
    public void onAnimationEnd() {
        if (!suppressed) {
            view.a.setVisibility(visibility);
        }
    }

    @Override
    public void onAnimationCancel() {
        // Once cancelled, a later end callback leaves the visibility unchanged.
        suppressed = true;
    }

    @Override
    public void onAnimationStart() {
        view.a.setVisibility(View.VISIBLE);
    }
}
