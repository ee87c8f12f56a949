package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws the keyboard snapshot shifted by offset, with the neighbouring segment beside it:
 * dragging left (negative offset) brings in previousSnapshot from the right, which is the segment
 * the swipe switches to (KeyboardHelper.nextSegment(active, true)); dragging right brings in
 * nextSnapshot from the left.
 */
public final class AnimatedSnapshotView extends View {
    public float offset;
    public int containerWidth;
    public Bitmap currentSnapshot;
    public Bitmap previousSnapshot;
    public Bitmap nextSnapshot;

    public AnimatedSnapshotView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawSnapshot(canvas, currentSnapshot, offset);
        if (offset < 0) {
            drawSnapshot(canvas, previousSnapshot, offset + containerWidth);
        } else if (offset > 0) {
            drawSnapshot(canvas, nextSnapshot, offset - containerWidth);
        }
    }

    private static void drawSnapshot(Canvas canvas, Bitmap bitmap, float left) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, left, 0f, null);
        }
    }
}
