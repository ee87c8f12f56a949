package unnamed;

import android.view.View;

/**
 * Long press on the keyboard switch button: consumed, so it does not also count as a click.
 */
public final class LongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
