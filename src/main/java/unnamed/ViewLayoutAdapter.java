/*
 * Builds grid cells from two parallel lists and uses selectedPosition to tint one cell.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Cells of the screen layout grid: icon above label; the cell at selectedPosition is highlighted.
 */
public final class ViewLayoutAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Parallel lists: labels holds Strings, iconIds holds Integer resource ids with at least as
     * many entries as labels, or getView throws.
     */
    public final ArrayList labels;
    public final ArrayList iconIds;
    /**
     * -1 highlights no cell.
     */
    public int selectedPosition = -1;

    public ViewLayoutAdapter(Context context, ArrayList labels, ArrayList iconIds) {
        this.context = context;
        this.labels = labels;
        this.iconIds = iconIds;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is only reused if it is a TextView.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setText((String) labels.get(position));
        cell.setCompoundDrawablesWithIntrinsicBounds(0, (Integer) iconIds.get(position), 0, 0);
        // The AND keeps the accent's RGB and caps its alpha at 0x40, e.g. 0xFF3366CC becomes
        // 0x403366CC. A 0 background is transparent, which also clears a highlight left on a
        // recycled cell.
        cell.setBackgroundColor(position == selectedPosition ? ThemeColors.accentColor & 0x40ffffff : 0);
        return cell;
    }
}
