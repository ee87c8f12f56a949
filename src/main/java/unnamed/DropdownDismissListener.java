/*
 * On popup dismissal, marks the ExposedDropdownMenu as touched, stamps the time from the uptime
 * clock and sets its popup-shown state to false.
 */
package unnamed;

import android.os.SystemClock;
import android.widget.AutoCompleteTextView;

public final class DropdownDismissListener implements AutoCompleteTextView.OnDismissListener {
    public final ExposedDropdownMenu dropdown;

    public DropdownDismissListener (ExposedDropdownMenu dropdown){
        this.dropdown = dropdown;
    }

    @Override
    public final void onDismiss(){
        ExposedDropdownMenu dropdown = this.dropdown;
        dropdown.dropdownTouched = true;
        dropdown.lastTouchTime = SystemClock.uptimeMillis();
        dropdown.setDropdownPopupShown(false);
    }
}
