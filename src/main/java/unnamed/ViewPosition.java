/*
 * Records the left and top edges of the View taken from the argument's a field.
 */
package unnamed;

import android.view.View;

public final class ViewPosition {
    public int left;
    public int top;

    public void captureBounds(androidx.recyclerview.widget.o viewHolder) {
        View view = viewHolder.a;
        this.left = view.getLeft();
        this.top = view.getTop();
        view.getRight();
        view.getBottom();
    }
}
