/*
 * Mutable record of one dropdown entry: its view, position, selection flag and title.
 */
package unnamed;

import android.view.View;

public final class DropdownItem
{
    public View view;
    public int position;
    public boolean selected;
    public String title;
}
