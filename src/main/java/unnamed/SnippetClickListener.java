package unnamed;

import android.view.View;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.editor.Editor;

/**
 * A snippet row of the templates panel: inserts the snippet's text into the tape and closes the
 * panel. A snippet with more than two variables needs a licence.
 */
public final class SnippetClickListener implements View.OnClickListener {
    public final TemplatesPanel panel;
    public final boolean premium;
    public final int index;

    public SnippetClickListener(TemplatesPanel panel, boolean premium, int index) {
        this.panel = panel;
        this.premium = premium;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        if (premium && !CalcTapeApp.isLicensed()) {
            MessageDialog.showFeatureGate(panel.activity, -1);
            return;
        }
        Editor editor = panel.activity.editor;
        String text = editor.getCalcPad().getSnippetText(KeyboardHelper.getLanguageCode(), index, 0);
        panel.collapse();
        editor.insertText(text);
    }
}
