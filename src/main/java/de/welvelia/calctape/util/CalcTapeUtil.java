/*
 * Static helpers for converting between dp and pixels, and for debug logging. Logging is gated by
 * Const.DEBUG. When logToFile is set, each message is also appended to a file in the app's storage
 * location.
 */
package de.welvelia.calctape.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import de.welvelia.calctape.editor.LocalFileHelper;

import java.io.File;
import java.io.FileWriter;

public class CalcTapeUtil {

	/**
	 * Mutable at runtime and false by default, so file logging is off unless code switches it on.
	 */
	public static boolean logToFile = false;
	
	public static int convertToPixel(float aDPSize, Context aContext) {

		DisplayMetrics metrics = aContext.getResources().getDisplayMetrics();
		// For example, density 2.0 and 16 dp gives 32 px.
		int pixel = Math.round(metrics.density * aDPSize);
		return pixel;
	}	

	public static int convertToDp(int aPixelSize, Context aContext) {

		DisplayMetrics metrics = aContext.getResources().getDisplayMetrics();
		// The division is integer arithmetic and happens before Math.round. For example, 101 px at
		// 320 dpi gives 16160 / 320 = 50, not 50.5 rounded.
		int dp = Math.round(aPixelSize * TypedValue.DENSITY_DEFAULT / metrics.densityDpi);
		return dp;
	}	

	
	public static void logKeyboardSwitch(String aMessage) {
		if (Const.DEBUG_KEYBOARD_SWITCHES) {
			logDebug(aMessage);
		}
	}

	public static void logDebug(final String aMessage) {
		if (Const.DEBUG) {
			Log.d("CalcTape", aMessage);
			appendToLogFile(aMessage);
		}
	}
	
	public static void logDebug(final String aMessage, Throwable aThrowable) {
		if (Const.DEBUG) {
			// The throwable reaches logcat only; the file gets just the message text.
			Log.d("CalcTape", aMessage, aThrowable);
			appendToLogFile(aMessage);
		}
	}
	
	public static void logError(final String aMessage) {
		if (Const.DEBUG) {
			Log.e("CalcTape", aMessage);
			appendToLogFile(aMessage);
		}
	}

	public static void logError(final String aMessage, Throwable aThrowable) {
		if (Const.DEBUG) {
			Log.e("CalcTape", aMessage, aThrowable);
			appendToLogFile(aMessage);
		}
	}
	
	private static void appendToLogFile(String aMessage) {
		if (logToFile) {
			try {
				File theCalcTapeStorageLocation = LocalFileHelper.getStorageLocation();
	
				File file = new File(theCalcTapeStorageLocation, "logFile.txt");
	
				// Opens in append mode, so each call adds one line to the file and keeps earlier
				// content. A new writer is opened and closed on every message.
				FileWriter stream = new FileWriter(file, true);
	
				stream.write(aMessage+"\n");
	
				// Close the stream
				stream.close();
	        } 
			catch (Exception e) {
				// Failures to write are only logged, so logging never throws to the caller.
				Log.e("CalcTape", "Cannot append text to log file", e);
			}
		
		}
	}



}
