/*
 * Toggles two views together and rotates an arrow to match.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

/**
 * Shows or hides the two breadcrumb rows together and turns the arrow icon to match.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final View first;
    public final View second;
    public final ImageView icon;
    public final byte kind;

    public ViewClickListener(View first, View second, ImageView icon, byte kind) {
        this.first = first;
        this.second = second;
        this.icon = icon;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Only the first view's state is read and the second simply follows it, so two rows that
        // start out different end up matching after one tap.
        int visibility = first.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        first.setVisibility(visibility);
        second.setVisibility(visibility);
        // 90 degrees while shown, 0 while hidden.
        icon.setRotation(visibility == View.VISIBLE ? 90f : 0f);
    }
}
