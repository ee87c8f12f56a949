/*
 * Click listener that calls run() on a VisibilityToggle; the kind byte is stored and switched on,
 * but every case runs the same action.
 */
package unnamed;

import android.view.View;

// Click listener that runs the stored action
public final class ClickRunnableListener implements View.OnClickListener {
    public final VisibilityToggle action;
    public final byte kind;

    public ClickRunnableListener(final VisibilityToggle action, final byte kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(final View v) {
        switch (kind) {
            case 0:
                action.run();
                break;
            default:
                action.run();
                break;
        }
    }
}
