/*
 * An image button that acts as a keyboard key. When inflated from XML, it reads its primary code,
 * touch and long-press flags and preference key from styled attributes, and attaches touch or
 * long-click listeners only when the matching flag is set. Most of the key interface's caption,
 * layout, insertion and library getters return fixed null, zero or false values, and their setters
 * do nothing. Only the primary code and user text can be changed after construction.
 */
package de.welvelia.calctape.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import de.welvelia.calctape.jni.SFRCalcKeyboardLayoutItem;

@SuppressLint("ClickableViewAccessibility")
public class SFRKeyboardImageKey extends android.widget.ImageButton implements de.welvelia.calctape.keyboard.KeyboardKey
{
	private boolean touchEnabled = false;
	private boolean longPressEnabled = false;
	private String preferenceKey = null;
	private String userText;
	private int primaryCode;
	
	public SFRKeyboardImageKey( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		TypedArray a = context.obtainStyledAttributes( attrs, de.welvelia.calctape.R.styleable.ISFRKeyboardKey );
		// Attributes are read by index into the styleable array, so these indices must match its
		// declared order.
		touchEnabled = a.getBoolean( 2, false );
		
		// When the attribute is absent, the code stays KEYCODE_UNKNOWN.
		primaryCode = a.getInt( 1, KeyEvent.KEYCODE_UNKNOWN );
		longPressEnabled = a.getBoolean( 3, false );
		preferenceKey = a.getString( 4 );
		
		// The flags are read above before this check, so listeners depend on the XML values.
		if( isTouchEnabled() )
			this.setOnTouchListener( new KeyTouchListener() );
		if( isLongPressEnabled() )
		    this.setOnLongClickListener( new KeyLongClickListener() );
		// Recycled only after every read, since the array must not be used afterwards.
		a.recycle();
	}
	
	/**
	 * Without attributes, both flags stay false, so no listeners are attached, and the primary
	 * code stays 0.
	 */
	public SFRKeyboardImageKey( Context context )
	{
		super( context );
	}

	public boolean isTouchEnabled()
	{
		return touchEnabled;
	}

	@Override
	public boolean isToggle()
	{
		return false;
	}

	@Override
	public int getPrimaryCode()
	{
		return primaryCode;
	}
	
	public String getCaption()
	{
		return null;
	}

	public String getPreferenceKey()
	{
		return preferenceKey;
	}

	public boolean isLongPressEnabled()
	{
		return longPressEnabled;
	}

	public String getUserText()
	{
		return userText;
	}

	@Override
	public View getButton()
	{
		return this;
	}

	@Override
	public int getColumnIndex()
	{
		return 0;
	}

	@Override
	public String getButtonId()
	{
		return null;
	}

	public void setButtonId( String id )
	{
	}

	@Override
	public int getRowIndex()
	{
		return 0;
	}

	public boolean getFreeUserStatus()
	{
		return false;
	}

	public void setCaption( String text )
	{
	}

	public void setUserText( String text )
	{
		userText = text;
	}

	public void setInsertionText( String text )
	{
	}

	public void setAppendNewLine( boolean enable )
	{
	}

	@Override
	public String getinsertionText()
	{
		return null;
	}

	@Override
	public SFRCalcKeyboardLayoutItem getLibraryLayout()
	{
		return null;
	}

	public void setLibraryLayout( SFRCalcKeyboardLayoutItem library )
	{
	}


	public void setPrimaryCode( int primaryCode )
	{
		this.primaryCode = primaryCode;
	}

	public void setColumnIndex( int columnIndex )
	{
	}

	public void setRowIndex( int rowIndex )
	{
	}

	public void setFreeUserStatus( boolean isFreeUser )
	{
	}

}
