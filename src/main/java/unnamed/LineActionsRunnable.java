package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import de.welvelia.calctape.editor.Editor;

/**
 * Shows the suggestion strip below a sum line, with the line's number text, sized as the text
 * watcher sizes it. Divider lines and sum lines without such text hide it.
 */
public final class LineActionsRunnable implements Runnable {
    public final Editor editor;
    public final int line;
    public final boolean isSum;
    public final boolean isDivider;

    public LineActionsRunnable(Editor editor, int line, boolean isSum, boolean isDivider) {
        this.editor = editor;
        this.line = line;
        this.isSum = isSum;
        this.isDivider = isDivider;
    }

    @Override
    public void run() {
        HintView view = editor.suggestionView;
        String text = isSum ? editor.calcLib.getLineNumberText(line) : "";
        if (view == null || text.isEmpty() || editor.getLayout() == null || line >= editor.getLineCount()) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return;
        }
        view.setText(text);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (params != null) {
            params.width = (int) (editor.charWidth * (text.length() + 2));
            params.topMargin = editor.getLayout().getLineBottom(editor.getLayout().getLineForOffset(
                    Math.min(editor.getSelectionEnd(), editor.getText().length()))) + editor.getTotalPaddingTop();
            view.setLayoutParams(params);
        }
        view.setVisibility(View.VISIBLE);
    }
}
