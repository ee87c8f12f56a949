package unnamed;

import android.view.View;

/**
 * Kind 5: a variable row locked without a licence leads to the feature gate.
 */
public final class PanelClickListener implements View.OnClickListener {
    public final TemplatesPanel panel;
    public final byte kind;

    public PanelClickListener(TemplatesPanel panel, byte kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        MessageDialog.showFeatureGate(panel.activity, -1);
    }
}
