package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * End of the templates panel's closing reveal: the panel is hidden.
 */
public final class KeyboardAnimationEnd extends AnimatorListenerAdapter {
    public final TemplatesPanel panel;
    public final byte kind;

    public KeyboardAnimationEnd(TemplatesPanel panel, byte kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A panel opened again while the reveal ran stays visible.
        if (!panel.expanded) panel.panelView.setVisibility(View.GONE);
    }
}
