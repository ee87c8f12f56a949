/*
 * Handles taps on keyboard keys by checking the key's primary code against resource constants.
 * First it gives the vibration and click-sound feedback set in the preferences. Arrow keys move
 * the native calc pad caret and then copy it into the editor selection. When the shared static
 * Keyboard.inSelectionMode is set, the selection's start stays as the anchor and only its end
 * moves. AC opens a 500 ms window: a second AC inside it clears the editor, otherwise a
 * confirmation dialog is shown. Any other key inserts its text and leaves selection mode.
 */
package de.welvelia.calctape.keyboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;

import de.welvelia.calctape.R;
import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.jni.SFRCalcPad;
import de.welvelia.calctape.util.CalcTapeUtil;

public class KeyOnClickListener implements View.OnClickListener {

	/**
	 * True while an AC double-click window is open.
	 */
	private boolean listenerActive = false;

	/**
	 * Set by an AC tap inside the open window and cleared once the window closes.
	 */
	private boolean ac_was_double_clicked = false;

	private final Editor m_editor;

	public KeyOnClickListener(Editor editor) {
		m_editor = editor;

	}

	@Override
	public void onClick(View view) {
		if (!(view instanceof ISFRKeyboardKey)) {
			return;
		}
		ISFRKeyboardKey key = (ISFRKeyboardKey) view;

		if (m_editor == null) {
			return;
		}

		SFRCalcPad pad = m_editor.getCalcPad();

		int primaryCode = key.getPrimaryCode();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_editor.getContext());
		// The vibration length comes from the preferences and is 40 ms when none is stored.
		if (prefs.getBoolean(m_editor.getContext().getString(R.string.const_pref_enableVibration), false)) {
			Vibrator vibrator = (Vibrator) m_editor.getContext().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(prefs.getInt(m_editor.getContext().getString(R.string.const_pref_vibrationRate),
					40));
		}

		if (prefs.getBoolean(m_editor.getContext().getString(R.string.const_pref_enableKeyboardClickSound), false)) {
			AudioManager am = (AudioManager) (m_editor.getContext().getSystemService(Context.AUDIO_SERVICE));
			am.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
		}

		// start can be past end when a selection was extended backward, which is why the edits use
		// Math.min and Math.max.
		int start = m_editor.getSelectionStart();
		int end = m_editor.getSelectionEnd();

		if (primaryCode == getInt(R.integer.KEY_AC, view)) {
			disableSelectionMode(view);
			// The first AC opens the window, and any later AC inside it marks a double click.
			if (!listenerActive) {
				new DoubleClickListener().execute();
			} else {
				ac_was_double_clicked = true;
			}

		} else if (primaryCode == getInt(R.integer.KEY_DEL, view)) {
			// Deletes the selection, or the char before the caret when nothing is selected.
			// At offset 0 without a selection nothing happens.
			if (start != end) {
				m_editor.getText().delete(Math.min(start, end), Math.max(start, end));
			} else if (start - 1 > -1) {
				m_editor.getText().delete(start - 1, end);
			}

		} else if (primaryCode == '\t') {
			m_editor.hideKeyboard();

			// move the editor selection to the calc pad's caret position
			m_editor.setSelection(pad.getCaretPos(), pad.getCaretPos());

		} else if (primaryCode == getInt(R.integer.KEY_ARROW_LEFT, view)) {
			if (!Keyboard.inSelectionMode) {
				pad.caretMoveLeft();
				m_editor.setSelection(pad.getCaretPos(), pad.getCaretPos());
			} else {
				// The caret is placed on the moving end before it steps, so the anchor holds. With
				// a selection of 3..5, a right arrow puts the caret at 5, moves it to 6, and gives
				// 3..6.
				pad.setCaretPos(end);
				pad.caretMoveLeft();
				int newEnd = pad.getCaretPos();
				m_editor.setSelection(start, newEnd);
			}

		} else if (primaryCode == getInt(R.integer.KEY_ARROW_RIGHT, view)) {
			if (!Keyboard.inSelectionMode) {
				pad.caretMoveRight();
				m_editor.setSelection(pad.getCaretPos(), pad.getCaretPos());
			} else {
				pad.setCaretPos(end);
				pad.caretMoveRight();
				int newEnd = pad.getCaretPos();
				m_editor.setSelection(start, newEnd);
			}

		} else if (primaryCode == getInt(R.integer.KEY_ARROW_DOWN, view)) {
			if (!Keyboard.inSelectionMode) {
				pad.caretMoveDown();
				m_editor.setSelection(pad.getCaretPos(), pad.getCaretPos());
			} else {
				pad.setCaretPos(end);
				pad.caretMoveDown();
				int newEnd = pad.getCaretPos();
				m_editor.setSelection(start, newEnd);
			}

		} else if (primaryCode == getInt(R.integer.KEY_ARROW_UP, view)) {
			if (!Keyboard.inSelectionMode) {
				pad.caretMoveUp();
				m_editor.setSelection(pad.getCaretPos(), pad.getCaretPos());
			} else {
				pad.setCaretPos(end);
				pad.caretMoveUp();
				int newEnd = pad.getCaretPos();
				m_editor.setSelection(start, newEnd);
			}

		} else if (primaryCode == getInt(R.integer.KEY_CURSOR_BOTTOM, view)) {
			if (!Keyboard.inSelectionMode) {
				// Jumps to the end of the text, or extends the selection to it.
				m_editor.setSelection(m_editor.getText().length(), m_editor.getText().length());
			} else {
				m_editor.setSelection(start, m_editor.getText().length());
			}

		} else if (primaryCode == getInt(R.integer.KEY_CURSOR_TOP, view)) {
			if (!Keyboard.inSelectionMode) {
				m_editor.setSelection(0, 0);
			} else {
				// Extends the selection from the anchor back to offset 0.
				m_editor.setSelection(start, 0);
			}
		} else if (primaryCode == getInt(R.integer.KEY_CURSOR_LEFT, view)) {
			if (!Keyboard.inSelectionMode) {
				int[] offsets = getLineOffsets();
				// One past the preceding newline is the start of the line. For "12\n345" with the
				// caret at 4 this gives {2,6}, so the caret moves to 3; empty text gives 0.
				m_editor.setSelection(offsets[0] + 1, offsets[0] + 1);
			} else {
				int[] offsets = getLineOffsets();
				m_editor.setSelection(start, offsets[0] + 1);
			}
		} else if (primaryCode == getInt(R.integer.KEY_CURSOR_RIGHT, view)) {
			if (!Keyboard.inSelectionMode) {
				int[] offsets = getLineOffsets();
				// The line's end is the offset of its newline, or the text length on the last
				// line. In the same example the caret moves to 6.
				m_editor.setSelection(offsets[1], offsets[1]);
			} else {
				int[] offsets = getLineOffsets();
				m_editor.setSelection(start, offsets[1]);
			}

		} else if (primaryCode == getInt(R.integer.KEY_SELECTION_START, view)) {
			// Toggles the mode, and the key's background shows the new state.
			Keyboard.inSelectionMode = !Keyboard.inSelectionMode;
			if (Keyboard.inSelectionMode) {
				key.getButton().setBackgroundResource(R.drawable.numeric_key_operators);
			} else {
				key.getButton().setBackgroundResource(R.drawable.numeric_key_style);
			}

		} else if (primaryCode == getInt(R.integer.KEY_COPY, view)) {
			m_editor.copySelection();
			// Collapses the selection to its start after copying.
			m_editor.setSelection(start, start);
			disableSelectionMode(view);

		} else if (primaryCode == getInt(R.integer.KEY_CUT, view)) {
			m_editor.cut();
			disableSelectionMode(view);

		} else if (primaryCode == getInt(R.integer.KEY_PASTE, view)) {
			m_editor.paste();
			disableSelectionMode(view);

		} else {
			String keyValue;
			if (key.isCustomizable()) {
				keyValue = key.getUserText();
			} else {
				// A fixed key inserts its code as a single character.
				keyValue = String.valueOf((char) primaryCode);
			}

			// Inserts one character at a time and reads the selection back after each replace, so
			// each character goes where the selection now is. The first replace overwrites any
			// selected text.
			for (int i = 0; i < keyValue.length(); i++) {
				m_editor.getText().replace(Math.min(start, end), Math.max(start, end),
						String.valueOf(keyValue.charAt(i)), 0, 1);
				start = m_editor.getSelectionStart();
				end = m_editor.getSelectionEnd();
			}

			if (key.isCustomizable() && key.appendNewLine()) {
				// Customizable keys can add a newline after their text.
				m_editor.getText().replace(Math.min(start, end), Math.max(start, end), String.valueOf('\n'), 0, 1);
			}
			disableSelectionMode(view);
		}
	}

	private void disableSelectionMode(View view) {
		Keyboard.inSelectionMode = false;
		// Looks the selection key up from the root view and only resets its background when it is
		// found.
		ISFRKeyboardKey selectBtn = (ISFRKeyboardKey) view.getRootView().findViewById(R.id.btnSelectionKey);
		if (selectBtn != null) {
			selectBtn.getButton().setBackgroundResource(R.drawable.numeric_key_style);
		}
	}

	/**
	 * Retrieve a constant integer value from the resource file, so key codes match the values defined there.
	 */
	public int getInt(int resId, View view) {
		return m_editor.getResources().getInteger(resId);
	}

	/**
	 * Returns {preceding newline or -1, ending newline or text length}. Empty text gives {-1,0}.
	 * Example: "12\n345" with caret 4 -> {2,6}.
	 */
	private int[] getLineOffsets() {
		int start = m_editor.getSelectionStart();
		String text = m_editor.getText().toString();
		// A caret at the end of the text is moved back to the last character's index. Empty text
		// leaves -1.
		if (start > text.length() - 1) {
			start = text.length() - 1;
		}

		int[] is;
		if (start < 0) {
			is = new int[] { -1, 0 };
		} else {
			int end = start;
			// A caret on a newline belongs to the line before it. For "12\n345" with the caret at
			// 2, the scan starts at 1 and the result is {-1,2}.
			if (text.charAt(start) == '\n') {
				start--;
			}
			while (start >= 0 && text.charAt(start) != '\n') {
				start--;
			}
			while (end < text.length() && text.charAt(end) != '\n') {
				end++;
			}
			is = new int[] { start, end };
		}
		return is;
	}

	private class DoubleClickListener extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			listenerActive = true;
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// This sleep sets the length of the double-click window.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				CalcTapeUtil.logError("DoubleClickListener Exception", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread once the 500 ms have passed, so it can clear the editor or
			// show the dialog.
			listenerActive = false;
			if (ac_was_double_clicked) {
				CalcTapeUtil.logDebug("AC button was double clicked");

				m_editor.clear();

				ac_was_double_clicked = false;
			} else {
				CalcTapeUtil.logDebug("You have single clicked AC key");
				AlertDialog.Builder alert = new AlertDialog.Builder(m_editor.getContext());

				alert.setTitle(m_editor.getContext().getString(R.string.lbl_MB_delete_title));
				alert.setMessage(m_editor.getContext().getString(R.string.lbl_MB_delete_text));

				alert.setPositiveButton(R.string.lbl_MB_delete_all, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						m_editor.clear();
					}
				});
				alert.setNegativeButton(R.string.lbl_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// ignore
					}
				});
				alert.show();
			}
			super.onPostExecute(result);
		}
	}
}
