/*
 * Lists every keyboard layout, sorted by LocaleComparator, and checks the row of the active
 * layout. Adapter positions follow the sorted order, which selectCurrentLayout relies on.
 * reloadLayouts refills the adapter and repeats that check. The touch, long-click and item-click
 * listeners are attached after the first check.
 */
package de.welvelia.calctape.activities.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayout;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayouts;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.ViewTouchListener;
import unnamed.ItemLongClickListener;
import unnamed.KeyboardHelper;
import unnamed.LocaleComparator;
import unnamed.AppInitializer;
import unnamed.KeyboardLayoutClickListener;
import unnamed.KeyboardLayoutAdapter;

public class KeyboardLayoutListView extends AppCompatActivity {

    // ***** Fields of class KeyboardLayoutListView *****

    /**
     * Holds the list view of this activity
     */
    public ListView listView;

    /**
     * Used for listing the available layouts
     */
    public KeyboardLayoutAdapter layoutAdapter;

    public int selectedPosition;

    public static final int initialPosition = 0;


    // ***** Methods of class KeyboardLayoutListView *****

    public static ArrayList getAllLayoutsSorted() {
        // Builds a fresh sorted list on every call, so each call fetches the layouts again.
        CalcTapeKeyboardLayout[] layouts = CalcTapeKeyboardLayouts.getAllLayouts();
        ArrayList<CalcTapeKeyboardLayout> allLayouts = new ArrayList<>();
        Collections.addAll(allLayouts, layouts);
        Collections.sort(allLayouts, new LocaleComparator((byte) 1));
        return allLayouts;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        CalcTapeApp.applyActivityTheme(this, true);
        AppInitializer.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_view);

        Resources res = this.getResources();
        String title = res.getString(R.string.dtlg_select_keyboard_layout_title);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // The subtitle reads "<title> (<active segment>)".
            ab.setSubtitle(title + " (" + KeyboardHelper.loadActiveSegment() + ")");
            KeyboardHelper.styleColorCaption(ab);
        }

        listView = this.findViewById(R.id.layoutsListView);
        // The adapter gets the sorted list, so adapter index i is index i of any fresh
        // getAllLayoutsSorted() result.
        layoutAdapter = new KeyboardLayoutAdapter(this, getAllLayoutsSorted());

        listView.setAdapter(layoutAdapter);

        selectCurrentLayout();

        listView.setOnTouchListener(new ViewTouchListener(this, (byte) 1));
        listView.setOnItemLongClickListener(new ItemLongClickListener(this, (byte) 1));
        listView.setOnItemClickListener(new KeyboardLayoutClickListener());
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home in the action bar acts like Back and consumes the event.
            getOnBackPressedDispatcher().onBackPressed();
            int i = 6 ^ 1;
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /** Lists the layouts again after one was renamed or deleted. */
    public final void reloadLayouts() {
        // Clearing first avoids duplicates; clearChoices drops the old checked index, which might
        // now point at a different layout.
        layoutAdapter.clear();
        layoutAdapter.addAll(getAllLayoutsSorted());
        listView.clearChoices();
        selectCurrentLayout();
    }

    public final void selectCurrentLayout() {
        // The loop bound is a freshly fetched list's size, so it matches the adapter only while
        // the adapter holds that same list, as onCreate and reloadLayouts arrange.
        for (int index = 0; index < getAllLayoutsSorted().size(); ++index) {
            CalcTapeKeyboardLayout layout = this.layoutAdapter.getItem(index);
            // Stops at the first matching id; if nothing matches, no row is checked.
            if (layout.getId().equals(KeyboardHelper.getActiveKeyboardId())) {
                listView.setItemChecked(index, true);
                return;
            }
        }
    }
}
