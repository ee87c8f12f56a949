package unnamed;

import android.view.View;

import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.jni.CalcTapeVariable;

/**
 * A variable row of the templates panel. Kind 0 (name with the edit icon) puts the caret into the
 * variable's definition; kinds 1 and 2 (gap, value with the arrow) insert the variable's name at
 * the caret. The panel closes.
 */
public final class VariableClickListener implements View.OnClickListener {
    public final TemplatesPanel panel;
    public final CalcTapeVariable variable;
    public final byte kind;

    public VariableClickListener(TemplatesPanel panel, CalcTapeVariable variable, byte kind) {
        this.panel = panel;
        this.variable = variable;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        Editor editor = panel.activity.editor;
        panel.collapse();
        if (kind == 0) {
            int line = variable.getLineNumber();
            int lineStart = line > 0 ? editor.getLineEndOffset(line - 1) + 1 : 0;
            editor.requestFocus();
            editor.setSelection(Math.min(lineStart + variable.getEditCaretOffset(), editor.length()));
        } else {
            editor.insertText(variable.getName());
        }
    }
}
