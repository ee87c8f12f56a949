/*
 * Shows a grid of the three landscape screen arrangements, each a label with an icon, and marks
 * the one ViewUtils reports as current. labels and iconIds are parallel lists indexed by grid
 * position, and the adapter's selectedPosition uses the same indices. Item clicks go to an
 * ItemClickDispatcher.
 */
package de.welvelia.calctape.activities.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;

import java.util.ArrayList;

import unnamed.ItemClickDispatcher;
import unnamed.KeyboardHelper;
import unnamed.ViewLayoutAdapter;
import unnamed.AppInitializer;
import unnamed.ViewUtils;

public class ViewLayoutListView extends AppCompatActivity {
    // Fields of class ViewLayoutListView

    /** Holds the grid view of this activity */
    public GridView gridView;

    /** Holds the names of the available layouts */
    public ArrayList labels;

    /** Holds the icon ids of the available layouts */
    public ArrayList iconIds;

    public View emptyView;

    /** Used for listing the available layouts */
    public ViewLayoutAdapter gridAdapter;


    // Methods of class ViewLayoutListView

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        CalcTapeApp.applyActivityTheme(this, true);
        AppInitializer.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_list_view);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.dtlg_select_view_layout_title);
            KeyboardHelper.styleColorCaption(ab);
        }

        // Index 0 is the bottom keyboard, 1 the keyboard on the right, 2 the document editor;
        // iconIds below must keep this order.
        this.labels = new ArrayList();
        this.labels.add(this.getString(R.string.dtlg_keyboard_layout_bottom));
        this.labels.add(this.getString(R.string.dtlg_keyboard_layout_right));
        this.labels.add(this.getString(R.string.dtlg_keyboard_layout_doceditor));

        this.iconIds = new ArrayList();
        this.iconIds.add(R.drawable.ic_layout_keyboard);
        this.iconIds.add(R.drawable.ic_layout_keyboard_side);
        this.iconIds.add(R.drawable.ic_layout_keyboard_editor);

        this.gridAdapter = new ViewLayoutAdapter(this, this.labels, this.iconIds);
        this.gridView = this.findViewById(R.id.layoutGridView);
        this.gridView.setAdapter(this.gridAdapter);
        // Maps the stored layout name to its grid index; an unknown or null name leaves -1, which
        // matches no position. Calling equals on the literal handles a null name.
        String layout = ViewUtils.getLandscapeLayout();
        int selected = -1;
        if ("Keyboard-Bottom Layout".equals(layout)) {
            selected = 0;
        } else if ("Keyboard-Right Layout".equals(layout)) {
            selected = 1;
        } else if ("Doc-Editor-Keyboard Layout".equals(layout)) {
            selected = 2;
        }
        this.gridAdapter.selectedPosition = selected;
        // Needed so the grid redraws with the new selection.
        this.gridAdapter.notifyDataSetChanged();
        this.gridView.setOnItemClickListener(new ItemClickDispatcher(this, (byte) 3));
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home acts like Back, and the item is still passed on to super.
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
