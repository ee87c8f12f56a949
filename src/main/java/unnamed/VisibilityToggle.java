/*
 * Each run flips the list between visible and gone and swaps the arrow icon to match.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.welvelia.calctape.R;

/**
 * Shows or hides an expandable list and turns its arrow to match.
 */
public final class VisibilityToggle implements Runnable {
    public final LinearLayout list;
    public final ImageView arrow;
    public final byte kind;

    public VisibilityToggle(LinearLayout list, ImageView arrow, byte kind) {
        this.list = list;
        this.arrow = arrow;
        this.kind = kind;
    }

    @Override
    public void run() {
        // INVISIBLE counts as hidden here, so a run on an INVISIBLE list shows it.
        boolean show = list.getVisibility() != View.VISIBLE;
        list.setVisibility(show ? View.VISIBLE : View.GONE);
        // The arrow points down while the list is shown and right while it is hidden.
        arrow.setImageResource(show ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right);
    }
}
