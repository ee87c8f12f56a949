package unnamed;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The strip under the editor that shows the actions of a sum or divider line (kind 1).
 */
public final class HintView extends AppCompatTextView {
    public final byte kind;

    public HintView(Context context, byte kind) {
        super(context);
        this.kind = kind;
    }
}
