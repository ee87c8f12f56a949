/*
 * Lets a keyboard be tied to an editor and the activity, and returns its panel as a ViewGroup.
 */
package de.welvelia.calctape.keyboard;

import android.view.ViewGroup;

import de.welvelia.calctape.CalcTapeActivity;
import de.welvelia.calctape.editor.Editor;

public interface ICustomKeyboard {

	public abstract void setEditor(Editor editor);

	public abstract void setCalcTapeActivity(CalcTapeActivity calcTapeActivity);

	public abstract ViewGroup getKeyboardPanel();
}
