/*
 * Draws a divider drawable under RecyclerView children and reserves space for it. Both c and a ask
 * shouldDrawDivider about each child: c paints across the full recycler width from the child's
 * bottom edge, and a sets the bottom inset to dividerHeight. A child qualifies when its holder
 * from parent.I is a PreferenceHolder with dividerBelow. Unless it is the last attached child, the
 * next child's holder must also be a PreferenceHolder with dividerAbove.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SeparatorDecoration extends androidx.recyclerview.widget.h
{
    public final SeparatorHost host;
    public Drawable divider;
    public int dividerHeight;
    public boolean drawLastDivider;

    public SeparatorDecoration(SeparatorHost host)
    {
        this.host = host;
        this.drawLastDivider = true;
    }

    @Override
    public final void c(Canvas c, RecyclerView recyclerView)
    {
        // Without a drawable nothing is painted, but a still reserves dividerHeight below
        // qualifying children.
        if (this.divider == null)
        {
            return;
        }

        int childCount = recyclerView.getChildCount();
        int width = recyclerView.getWidth();

        for (int childViewIndex = 0; childViewIndex < childCount; childViewIndex++)
        {
            View currentChild = recyclerView.getChildAt(childViewIndex);
            boolean drawDivider = this.shouldDrawDivider(currentChild, recyclerView);

            if (drawDivider)
            {
                // getY includes translation, so the divider follows a child that is being moved.
                int top = (int) currentChild.getY();
                int childHeight = currentChild.getHeight();
                int divTop = top + childHeight;

                // Example: a child at y 100 with height 48 and a dividerHeight of 2 gets bounds
                // from (0, 148) to (width, 150).
                this.divider.setBounds(0, divTop, width, (divTop + this.dividerHeight));
                this.divider.draw(c);
            }
        }
    }

    @Override
    public final void a(Rect outRect, View view, RecyclerView parent)
    {
        boolean drawDivider = this.shouldDrawDivider(view, parent);

        if (drawDivider)
        {
            outRect.bottom = this.dividerHeight;
        }
    }

    public final boolean shouldDrawDivider(View view, RecyclerView parent)
    {
        boolean drawDivider = false;

        androidx.recyclerview.widget.o vh = parent.I(view);
        if (vh instanceof PreferenceHolder)
        {
            PreferenceHolder holder = (PreferenceHolder) vh;

            if (holder.dividerBelow) // holder allows a divider below it
            {
                // The last attached child has no neighbour to check, so drawLastDivider alone
                // decides for it; it starts as true.
                drawDivider = this.drawLastDivider; // default: draw the divider for the last view
                // Neighbours are found by child index among the currently attached views, not by
                // adapter position.
                int viewPos = parent.indexOfChild(view);
                int childCount = parent.getChildCount();

                if (viewPos < (childCount - 1)) // view not last
                {
                    // get next view and its view holder
                    View nextView = parent.getChildAt(viewPos + 1);
                    androidx.recyclerview.widget.o nextVh = parent.I(nextView);

                    drawDivider = nextVh instanceof PreferenceHolder
                            && ((PreferenceHolder) nextVh).dividerAbove; // next holder allows a divider above? (only draw current one if yes)
                }
            }
        }

        return drawDivider;
    }
}
