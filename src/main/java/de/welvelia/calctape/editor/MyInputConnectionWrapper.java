/*
 * Wraps the input connection used to edit the Editor. Each overridden callback first calls
 * editor.preventSoftInput() and then hands the same arguments to the wrapped connection, returning
 * its result unchanged. The only added behaviour is that call before each operation, whether a
 * query like getTextBeforeCursor or an edit like commitText.
 */
package de.welvelia.calctape.editor;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

final class MyInputConnectionWrapper extends InputConnectionWrapper {

	/**
	 * The Editor whose preventSoftInput runs on each overridden callback; the wrapper never edits
	 * its text directly.
	 */
	private final Editor editor;
	
	public MyInputConnectionWrapper(Editor editor, InputConnection target) {
		// Passing false makes the wrapper immutable, so a later setTarget call throws instead of
		// swapping the wrapped connection.
		super(target, false);
		this.editor = editor;
	}

	@Override
	public CharSequence getTextBeforeCursor(int n, int flags) {
		// The call comes before delegation, so it runs whatever the wrapped connection then
		// returns.
		editor.preventSoftInput();
		return super.getTextBeforeCursor(n, flags);
	}

	@Override
	public CharSequence getTextAfterCursor(int n, int flags) {
		editor.preventSoftInput();
		return super.getTextAfterCursor(n, flags);
	}

	@Override
	public int getCursorCapsMode(int reqModes) {
		editor.preventSoftInput();
		return super.getCursorCapsMode(reqModes);
	}

	@Override
	public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
		editor.preventSoftInput();
		return super.getExtractedText(request, flags);
	}

	@Override
	public boolean deleteSurroundingText(int leftLength, int rightLength) {
		editor.preventSoftInput();
		return super.deleteSurroundingText(leftLength, rightLength);
	}

	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		editor.preventSoftInput();
		return super.setComposingText(text, newCursorPosition);
	}

	@Override
	public boolean finishComposingText() {
		editor.preventSoftInput();
		return super.finishComposingText();
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		editor.preventSoftInput();
		return super.commitText(text, newCursorPosition);
	}

	@Override
	public boolean commitCompletion(CompletionInfo text) {
		editor.preventSoftInput();
		return super.commitCompletion(text);
	}

	@Override
	public boolean setSelection(int start, int end) {
		editor.preventSoftInput();
		return super.setSelection(start, end);
	}

	@Override
	public boolean performEditorAction(int editorAction) {
		editor.preventSoftInput();
		return super.performEditorAction(editorAction);
	}

	@Override
	public boolean performContextMenuAction(int id) {
		editor.preventSoftInput();
		return super.performContextMenuAction(id);
	}

	@Override
	public boolean beginBatchEdit() {
		editor.preventSoftInput();
		return super.beginBatchEdit();
	}

	@Override
	public boolean endBatchEdit() {
		editor.preventSoftInput();
		return super.endBatchEdit();
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		editor.preventSoftInput();
		return super.sendKeyEvent(event);
	}

	@Override
	public boolean clearMetaKeyStates(int states) {
		editor.preventSoftInput();
		return super.clearMetaKeyStates(states);
	}

	@Override
	public boolean reportFullscreenMode(boolean enabled) {
		editor.preventSoftInput();
		return super.reportFullscreenMode(enabled);
	}

	@Override
	public boolean performPrivateCommand(String action, Bundle data) {
		editor.preventSoftInput();
		return super.performPrivateCommand(action, data);
	}
}
