/*
 * Shows an info toast saying pasted numbers were converted, naming the separator found in the text
 * and the one it became; run reads only context, original and replacement.
 */
package unnamed;

import android.content.Context;

import de.welvelia.calctape.R;
import de.welvelia.calctape.editor.Editor;

/**
 * Tells once that pasted numbers were converted to the current decimal separator (kind 1).
 */
public final class PasteNoticeRunnable implements Runnable {
    public final Editor editor;
    public final Context context;
    public final String original;
    public final String replacement;
    public final byte kind;

    public PasteNoticeRunnable(Editor editor, Context context, String original, String replacement, byte kind) {
        this.editor = editor;
        this.context = context;
        this.original = original;
        this.replacement = replacement;
        this.kind = kind;
    }

    @Override
    public void run() {
        // original and replacement fill the string's two format arguments in that order;
        // R.color.toast_info is passed to showToast as the toast's colour.
        ColorUtilsBase.showToast(R.color.toast_info, context.getString(R.string.paste_separators_converted, original, replacement));
    }
}
