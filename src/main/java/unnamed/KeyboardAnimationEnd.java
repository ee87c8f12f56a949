package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * End of an animation, by kind. 15: the templates panel's closing reveal ended, so the panel is
 * hidden. Other kinds (9, the in-app fragment's sidebar after opening) leave the end state as the
 * animation set it.
 */
public final class KeyboardAnimationEnd extends AnimatorListenerAdapter {
    public final Object target;
    public final byte kind;

    public KeyboardAnimationEnd(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 15) {
            TemplatesPanel panel = (TemplatesPanel) target;
            // A panel opened again while the reveal ran stays visible.
            if (!panel.expanded) panel.panelView.setVisibility(View.GONE);
        }
    }
}
