/*
 * Holds a floating action button with an int state and a visibility flag, which start at 0 and
 * false.
 */
package unnamed;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FabVisibilityState {
    public int state;
    public final FloatingActionButton fab;
    public boolean visible;

    public FabVisibilityState(FloatingActionButton fab) {
        this.state = 0;
        this.fab = fab;
        this.visible = false;
    }
}
