package unnamed;

import android.view.View;

import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.jni.CalcTapeLib;

/**
 * The hint row of the variables section: defines a variable for the caret's line. Without a
 * licence and with two variables already defined, it leads to the feature gate instead.
 */
public final class VariableHintClickListener implements View.OnClickListener {
    public final TemplatesPanel panel;
    public final boolean locked;

    public VariableHintClickListener(TemplatesPanel panel, boolean locked) {
        this.panel = panel;
        this.locked = locked;
    }

    @Override
    public void onClick(View view) {
        if (locked) {
            MessageDialog.showFeatureGate(panel.activity, -1);
            return;
        }
        Editor editor = panel.activity.editor;
        CalcTapeLib calcLib = editor.getCalcPad();
        panel.collapse();
        // The first free name of the form v1, v2, ...
        int n = calcLib.getAllVariables().size() + 1;
        while (calcLib.getVariable("v" + n) != null) n++;
        ColorUtilsBase.insertVarAssignment(editor, calcLib, calcLib.getCaretLineIndex(), "v" + n);
    }
}
