/*
 * Reacts to each page switch of the custom key editor's pager by toggling controls held by the
 * activity.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import de.welvelia.calctape.activities.buttons.CustomKeyActivity;

/**
 * The second and third buttons and the action message belong to the user button page (1) only.
 */
public final class CustomKeyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final CustomKeyActivity activity;
    public final LinearLayout actionMessage;

    public CustomKeyPageChangeListener(CustomKeyActivity activity, LinearLayout actionMessage) {
        this.activity = activity;
        this.actionMessage = actionMessage;
    }

    @Override
    public void onPageSelected(int position) {
        // Any other position, such as 0, disables both buttons and hides the message with GONE, so
        // it takes no layout space.
        boolean userPage = position == 1;
        activity.secondaryButton.setEnabled(userPage);
        activity.tertiaryButton.setEnabled(userPage);
        actionMessage.setVisibility(userPage ? View.VISIBLE : View.GONE);
    }
}
