/*
 * Groups drawable nodes under one fixed Matrix and forwards each draw call to every node in list
 * order.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;

public final class MatrixDrawableGroup
extends DrawableNode {

    public final ArrayList drawables;
    public final Matrix matrix;

    /**
     * The list and matrix are kept by reference, so later changes to either show up in the next
     * draw.
     */
    public MatrixDrawableGroup(ArrayList arrayList, Matrix matrix) {
        this.drawables = arrayList;
        this.matrix = matrix;
    }

    // draws every child with this group's matrix instead of the given one
    @Override
    public final void a(Matrix matrix, DrawState drawState, int level, Canvas canvas) {
        ArrayList list = this.drawables;
        int count = list.size();
        // The size is read once before the loop, so nodes appended during drawing are not drawn in
        // this pass.
        for (int i = 0; i < count; ++i) {
            ((DrawableNode)list.get(i)).a(this.matrix, drawState, level, canvas);
        }
    }
}
