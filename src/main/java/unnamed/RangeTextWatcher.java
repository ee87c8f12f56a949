/*
 * Connects one date text field to a RangeDateSelector. Kind 0 writes the selector's f slot and any
 * other kind writes g. Method a stores null and b stores the given day. After either write, l is
 * called with both layouts and the callback, so the selector is refreshed after every change.
 */
package unnamed;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.RangeDateSelector;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;

// Text watcher for one end of a date range; stores the parsed date in the RangeDateSelector and refreshes it.
public final class RangeTextWatcher extends com.google.android.material.datepicker.g {
   public final RangeSelectionCallback callback;
   public final TextInputLayout startLayout;
   public final RangeDateSelector selector;
   public final TextInputLayout endLayout;
   public final byte kind;

    public RangeTextWatcher(
            final RangeDateSelector selector,
            final String label,
            final SimpleDateFormat format,
            final TextInputLayout layout,
            final CalendarConstraints calendarConstraints,
            final TextInputLayout startLayout,
            final TextInputLayout endLayout,
            final RangeSelectionCallback callback,
            final byte type
    ) {
        // The label, format, layout and constraints go only to the superclass; this class keeps
        // the selector, both layouts and the callback for the refresh calls.
        super(label, format, layout, calendarConstraints);
        this.kind = type;
        
        this.selector = selector;
        this.startLayout = startLayout;
        this.endLayout = endLayout;
        this.callback = callback;
    }

    @Override
    public final void a() {
        // Kind 0 clears f and every other kind clears g; the refresh through l runs only after the
        // slot has been written.
        switch (this.kind) {
            case 0:
                this.selector.f = null;
                this.selector.l(this.startLayout, this.endLayout, this.callback);
                break;
            default:
                this.selector.g = null;
                this.selector.l(this.startLayout, this.endLayout, this.callback);
                break;
        }
    }

    @Override
    public final void b(Long day) {
        // Same split as in a, e.g. a kind of 1 stores day into g and leaves f as it was.
        switch (this.kind) {
            case 0:
                this.selector.f = day;
                this.selector.l(this.startLayout, this.endLayout, this.callback);
                break;
            default:
                this.selector.g = day;
                this.selector.l(this.startLayout, this.endLayout, this.callback);
                break;
        }
    }
}
