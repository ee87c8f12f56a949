package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

import de.welvelia.calctape.activities.main.CalcTapeActivity;

/**
 * Blocks every edit of a read-only document and shows the read-only notice. A document being
 * loaded into the editor is no edit and passes.
 */
public final class CalcInputFilter implements InputFilter {
    public final CalcTapeActivity activity;

    public CalcInputFilter(CalcTapeActivity activity) {
        this.activity = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (activity.editor != null && activity.editor.loadingDocument) {
            return null;
        }
        if (end > start || dend > dstart) {
            MessageDialog.showFeatureGate(activity, 2131951879);
        }
        return dest.subSequence(dstart, dend);
    }
}
