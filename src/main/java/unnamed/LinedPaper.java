package unnamed;

import android.graphics.Paint;
import android.graphics.Rect;

import java.util.HashSet;
import java.util.Set;

import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.R;

/**
 * What the editor needs to draw ruled lines and highlighted (error) lines.
 */
public final class LinedPaper {
    public final Editor editor;
    public final Rect rowBounds = new Rect();
    public Paint linePaint = new Paint();
    public final Set<Integer> highlightedLines = new HashSet<>();
    public final Paint highlightPaint = new Paint();

    public LinedPaper(Editor editor) {
        this.editor = editor;
        // Error lines get a light tint of the error colour.
        highlightPaint.setColor(editor.getContext().getColor(R.color.toast_error) & 0xffffff | 0x30000000);
    }
}
