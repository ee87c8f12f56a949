/*
 * An ImageButton that carries the data of one calculator keyboard key: its code, the text it
 * inserts, whether a newline follows, its caption, its row and column in the grid, an id and a
 * library layout item. The setters fill these fields when the keyboard is built, and the
 * KeyboardButton getters hand them back to the code that handles key presses. getButton returns
 * the button itself, so callers can work with it as a plain View.
 */
package de.welvelia.calctape.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import de.welvelia.calctape.jni.SFRCalcKeyboardLayoutItem;

import unnamed.KeyboardButton;

@SuppressLint("ClickableViewAccessibility")
public class KeyboardImageButton extends ImageButton implements KeyboardButton
{

	public KeyboardImageButton(Context context) {
		super(context);
	}

	public KeyboardImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Plain fields with no defaults beyond Java's: 0, false or null until the matching setter is
	 * called.
	 */
	private int     primaryCode;
	private String  insertionText;
	private boolean appendNewLine;
	private String  caption;
	/**
	 * Row and column give the key's place in the keyboard grid.
	 */
	private int     rowIndex;
	private int     columnIndex;
	private String  buttonId;

	/**
	 * Layout item from the jni package, stored as given and returned unchanged.
	 */
	private SFRCalcKeyboardLayoutItem libraryLayout;
	
	@Override
	public boolean isAppendNewLine()
	{
		return appendNewLine;
	}
	
	@Override
	public View getButton()
	{
		// The key object and its view are the same instance.
		return this;
	}
	
	@Override
	public String getButtonId()
	{
		return buttonId;
	}
	
	public String  getCaption() {
		return caption;
	}

	@Override
	public int getColumnIndex()
	{
		return columnIndex;
	}

	public boolean getFreeUserStatus() {
		return false;
	}

	@Override
	public SFRCalcKeyboardLayoutItem getLibraryLayout()
	{
		return libraryLayout;
	}

	@Override
	public int getPrimaryCode() {
		return primaryCode;
	}

	@Override
	public int getRowIndex()
	{
		return rowIndex;
	}

	@Override
	public String getinsertionText()
	{
		return insertionText;
	}

	public void setAppendNewLine(boolean appendNewLine)
	{
		this.appendNewLine = appendNewLine;
	}

	public void setButtonId(String buttonId)
	{
		this.buttonId = buttonId;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setColumnIndex(int columnIndex)
	{
		this.columnIndex = columnIndex;
	}

	public void setFreeUserStatus(boolean isFreeUser) {

	}

	public void setInsertionText(String insertionText)
	{
		this.insertionText = insertionText;
	}

	public void setLibraryLayout(SFRCalcKeyboardLayoutItem aLibraryLayout)
	{
		libraryLayout = aLibraryLayout;
	}

	public void setPrimaryCode(int primaryCode) {
		this.primaryCode = primaryCode;
	}

	public void setRowIndex(int rowIndex)
	{
		this.rowIndex = rowIndex;
	}
}
