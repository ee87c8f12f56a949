package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.activities.settings.ViewLayoutListView;

/**
 * keyType decides how target is cast: 0 is a DropdownPopup, 1 a MaterialAutoCompleteTextView, 2 a
 * SearchView, and any other value a ViewLayoutListView. A target of another type throws
 * ClassCastException.
 */
public final class ItemClickDispatcher
        implements AdapterView.OnItemClickListener {
    public final byte keyType;
    public final Object target;


    public ItemClickDispatcher(Object target, byte keyType) {
        this.keyType = keyType;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long rowId) {
        switch (keyType) {
            case 0: {
                DropdownPopup registeredData = ((DropdownPopup) target);
                AdapterView listView = registeredData.listView;
                listView.setSelection(position);
                // The click is forwarded only when the list has its own listener. The popup is
                // dismissed either way.
                if (listView.getOnItemClickListener() != null) {
                    listView.performItemClick(view, position, registeredData.adapter.getItemId(position));
                }
                registeredData.dismiss();
                break;
            }
            case 1: {
                MaterialAutoCompleteTextView textView = (MaterialAutoCompleteTextView) target;
                ListPopupWindow dropDownList = textView.g;

                // A negative position means no row was given. The item then comes from
                // dropDownList.e while dropDownList.B is showing, else it is null. Passing false
                // sets the text without filtering.
                textView.setText(MaterialAutoCompleteTextView.a(textView,
                                position < 0
                                        ? (dropDownList.B.isShowing() ? dropDownList.e.getSelectedItem() : null)
                                        : textView.getAdapter().getItem(position)),
                        false);
                AdapterView.OnItemClickListener userCallback = textView.getOnItemClickListener();
                if (userCallback != null) {

                    // When dropDownList.B is not showing, the callback gets a null view, id
                    // Long.MIN_VALUE and position -1.
                    if (view == null || position < 0) {
                        view = dropDownList.B.isShowing() ? dropDownList.e.getSelectedView() : null;
                        rowId = dropDownList.B.isShowing() ? dropDownList.e.getSelectedItemId() : Long.MIN_VALUE;
                        position = dropDownList.B.isShowing() ? dropDownList.e.getSelectedItemPosition() : -1;
                    }
                    userCallback.onItemClick(dropDownList.e, view, position, rowId);
                }
                dropDownList.dismiss();
                break;
            }
            case 2: {
                ((SearchView) target).n(position);
                break;
            }
            default: {
                ViewLayoutListView settings = ((ViewLayoutListView) target);
                if (CalcTapeApp.getOrientationType() == 2) {
                    ViewUtils.restartPending = true;
                }
                View previousView;
                // The previously chosen view gets the grid's background back before the new view
                // is remembered.
                if (settings.emptyView == null) {
                    settings.emptyView = view;
                } else {
                    previousView = settings.emptyView;
                    previousView.setBackground(settings.gridView.getBackground());
                    settings.emptyView = view;
                }
                // Positions outside 0 to 4 track no event but still call finish.
                switch (position) {
                    case 0:
                        ViewUtils.trackEvent("Keyboard-Bottom Layout");
                        break;
                    case 1:
                        ViewUtils.trackEvent("Keyboard-Right Layout");
                        break;
                    case 2:
                        ViewUtils.trackEvent("Doc-Editor-Keyboard Layout");
                        break;
                    case 3:
                        ViewUtils.trackEvent("doc_layout2");
                        break;
                    case 4:
                        ViewUtils.trackEvent("doc_layout3\u201a");
                        break;
                }
                settings.finish();
                break;
            }
        }
    }
}
