package de.welvelia.calctape;

import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.util.CalcTapeUtil;

/**
 * 
 * This class basically tries to prevent loss of program-data when an uncaught
 * exception occurs. Meaning, the currently opened file will be saved, when this
 * exception is thrown.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private Editor     editor;
	/**
	 * Captures the default handler present when this object is created. Create it before
	 * registering it as the default, or it would chain to itself.
	 */
	private Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	
	@Override
	public void uncaughtException(Thread t, Throwable ex)
	{
		CalcTapeUtil.logError("UncaughtException: ", ex);
		if (editor != null)
		{
			editor.save();
		}
		
		// The current file is saved first. The exception is then passed on so the usual crash
		// handling still runs.
		defaultUEH.uncaughtException(t, ex);
	}
	
	public void setEditor(Editor editor)
	{
		this.editor = editor;
	}
	
}
