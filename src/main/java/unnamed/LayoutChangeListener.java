/*
 * Callback for a view's new bounds, old top and a coordinate array.
 */
package unnamed;

import android.view.View;

public interface LayoutChangeListener extends LayoutListener
{
    void onLayoutChanged(View scroller, int left, int top, int right, int bottom, int oldTop, int[] coords);
}
