/*
 * Contract for a popup that can be shown, dismissed, queried, and exposes its list.
 */
package unnamed;

public interface MenuPopup {
    boolean isShowing();

    void dismiss();

    void show();

    DropDownListView getListView();
}
