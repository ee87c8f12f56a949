/*
 * Runnable that acts on a ListPopupWindow's list view according to the marker. Marker 0 hides the
 * list selection and requests a layout; any other value may change the input mode on popup.B and
 * call d().
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.ListPopupWindow;

public final class PopupTask implements Runnable {
	public final byte marker;
	public final ListPopupWindow popup;

	public PopupTask(ListPopupWindow popup, byte marker) {
		this.marker = marker;
		this.popup = popup;
	}

	public final void run() {
		byte marker = this.marker;
		ListPopupWindow popup = this.popup;
		switch(marker) {
			case 0: {
				EvaluateDropDownListView listView = popup.e;
				if(listView != null) {
					listView.setListSelectionHidden(true);
					listView.requestLayout();
				}
				break;
			}
			default: {
				View listView = popup.e;
				if(listView != null) {
					boolean attached = listView.isAttachedToWindow();
					int count = popup.e.getCount();
					int visibleItems = popup.e.getChildCount();
					// This happens only when the list is attached, has more items than child
					// views, and its child count does not exceed popup.o.
					if(attached && count > visibleItems && visibleItems <= popup.o) {
						popup.B.setInputMethodMode(2);
						popup.d();
					}
				}
				break;
			}
		}
	}
}
