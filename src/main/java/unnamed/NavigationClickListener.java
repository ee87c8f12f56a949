/*
 * Holds a target and a type code, both fixed at construction. onClick switches on the code, and
 * only code 0 does anything: it casts the target to CalcTapeActivity and calls updateLabels.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import de.welvelia.calctape.activities.main.CalcTapeActivity;

/**
 * Drawer listener of the main screen (type 0): a click updates the drawer labels.
 */
public final class NavigationClickListener extends BaseClickListener {

    public final byte type;

    public final KeyEvent.Callback target;

    public NavigationClickListener(KeyEvent.Callback target, byte type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                {
                    // The cast fails with ClassCastException if a type-0 listener was built with
                    // any other target.
                    CalcTapeActivity calcTapeActivity = (CalcTapeActivity) this.target;
                    String str = CalcTapeActivity.priceCache;
                    calcTapeActivity.updateLabels();
                }
                return;

        }
    }
}
