/*
 * App-wide constants: debug switches that gate logging in CalcTapeUtil, distinct activity request
 * codes, a storage key name and a keyboard row tag.
 */
package de.welvelia.calctape.util;

public class Const {
	
	/**
	 * When false, every log method in CalcTapeUtil does nothing.
	 */
	public static final boolean DEBUG = true;
	public static final boolean DEBUG_KEYBOARD_SWITCHES = false;
	
	public static final int FILEMANAGER_ACTIVITY_RESULT_CODE = 0;
	public static final int SETTINGS_ACTIVITY_RESULT_CODE = 1;

	public static final int REQUEST_LINK_TO_DBX = 2;
	
	public static final String CALCTAPE_PATH = "CalcTapePath";  

	public static final String KEYBOARD_ROW_TAG = "row";
	


}
