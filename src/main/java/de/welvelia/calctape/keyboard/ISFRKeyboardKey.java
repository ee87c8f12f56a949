/*
 * Describes one keyboard key for the listeners: a primary code for dispatch, a caption, and user
 * text with an append-newline flag for customizable keys.
 */
package de.welvelia.calctape.keyboard;

import android.view.View;

public interface ISFRKeyboardKey {

	public abstract int getPrimaryCode();

	public abstract void setPrimaryCode(int code);

	public abstract String getCaption();

	public abstract boolean isCustomizable();

	public abstract String getUserText();

	public abstract void setUserText(String text);

	public abstract void setCaption(String caption);

	public abstract boolean appendNewLine();

	public abstract void setAppendNewLine(boolean newLine);

	public abstract String getPreferenceKey();

	public abstract boolean isRepeatable();

	/**
	 * The listener changes this view's background to show selection mode.
	 */
	public abstract View getButton();

}
