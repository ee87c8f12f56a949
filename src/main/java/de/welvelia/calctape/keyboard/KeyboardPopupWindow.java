/*
 * Shows a custom keyboard in a popup across the full display width at the bottom of a parent view.
 * The popup's content is a renderer, which is handed the keyboard each time it is shown or
 * switched. Keyboard status also comes from that renderer.
 */
package de.welvelia.calctape.keyboard;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.editor.KeyboardHeight;
import de.welvelia.calctape.editor.KeyboardStatusType;

public class KeyboardPopupWindow extends PopupWindow {
	
	private final SFRKeyBoardRenderer keyboardRenderer;
	
	public KeyboardPopupWindow(SFRKeyBoardRenderer aKeyboardRenderer) {
		super(aKeyboardRenderer, CalcTapeApp.getDisplayInfo().widthPixels, 300);
		// INPUT_METHOD_NOT_NEEDED and a non-focusable window let the underlying editor keep focus
		// while keys are tapped.
		setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
		setFocusable(false);
		setOutsideTouchable(true);
		
		keyboardRenderer = aKeyboardRenderer;
	}
	
	public void showKeyBoard(View aParent, ICustomKeyboard aKeyboard, KeyboardHeight aKeyboardHeight) {
		
		// A popup that is already visible has to be resized through update(). One that is hidden
		// only needs its size stored before showAtLocation uses it.
		if (isShowing()) {
			update(CalcTapeApp.getDisplayInfo().widthPixels, aKeyboardHeight.height);
		}
		else {
			setHeight(aKeyboardHeight.height);
			setWidth(CalcTapeApp.getDisplayInfo().widthPixels);
		}
		
		// The panel fills the popup, so its size follows the width and height just set.
		aKeyboard.getKeyboardPanel().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		keyboardRenderer.setKeySfrKeyboard(aKeyboard);
		showAtLocation(aParent, Gravity.BOTTOM,0,0);
	}
	
	public KeyboardStatusType getKeyBoardStatus() {
		return keyboardRenderer.getKeyBoardStatus();
	}

	public void setKeySfrKeyboard(ICustomKeyboard aKeyboard) {
		keyboardRenderer.setKeySfrKeyboard(aKeyboard);
	}

}
