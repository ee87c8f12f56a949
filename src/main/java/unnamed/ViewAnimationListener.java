package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** End of an animation that hides a view: kind 4, the collapsed sidebar of the in-app fragment. */
public final class ViewAnimationListener extends AnimatorListenerAdapter {
    public final Object owner;
    public final View view;
    public final byte kind;
    public final boolean visible;

    public ViewAnimationListener(Object owner, View view, byte kind, boolean visible) {
        this.owner = owner;
        this.view = view;
        this.kind = kind;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
