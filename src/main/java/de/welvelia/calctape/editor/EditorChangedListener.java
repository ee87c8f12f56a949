package de.welvelia.calctape.editor;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import de.welvelia.calctape.R;
import de.welvelia.calctape.jni.SFRCalcPad;
import de.welvelia.calctape.jni.SFRCommentRange;
import de.welvelia.calctape.util.CalcTapeUtil;

/**
 * Mirrors every edit of the Editor into the SFRCalcPad. After the change it either rebuilds the
 * whole text from the pad or only recolours a comment.
 */
public class EditorChangedListener implements TextWatcher {

	private final Editor m_editor;
	private final SFRCalcPad m_pad;
	// this is a special character not occurring in the
	// solid text but is used as a control character to force deletion 
	private final String SFRCALC_CHAR_DELETE = "\u0018";
	private Toast m_toast = null;
	private boolean commentWasInserted = false;
	private boolean invalidCharacterInserted = false;

	public EditorChangedListener(Editor editor, SFRCalcPad pad) {
		m_editor = editor;
		m_pad = pad;
		m_toast = Toast.makeText(m_editor.getContext(), "", Toast.LENGTH_SHORT);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String editor_content = s.toString();
		String insertion_text = editor_content.substring(start, start + count);

		// The edit is replayed at start: first one delete character for each of the "before"
		// removed characters, then the inserted text. E.g. replacing two characters with "5" sends
		// two deletes followed by "5".
		m_pad.setCaretPos(start);
		
		for (int i = 0; i < before; i++) {
			// code 0x18 is a control character indicating deletion of the item under the
			// caret position.
			m_pad.insertTextAtCurrentPosition(SFRCALC_CHAR_DELETE);
			m_editor.contentChanged = true;
		}
		if (count > 0) {
			// A refused insertion leaves the editor text out of step with the pad. The flag makes
			// afterTextChanged rebuild the text from the pad, which drops the keystroke.
			if (m_pad.canModifyTextAtCurrentPosition(insertion_text) == true) {
				m_pad.insertTextAtCurrentPosition(insertion_text);
				m_editor.contentChanged = true;
				// check if a comment was inserted
				int lineIndex = m_pad.getCaretLineIndex();
				commentWasInserted = m_pad.getLineContainsComment(lineIndex);
			} else {
				invalidCharacterInserted = true;
				m_toast.setText(R.string.err_alter_sum_line);
				m_toast.setGravity(Gravity.TOP|Gravity.LEFT, 20, 100);
				m_toast.show();
			}
		}

		TextView summary = (TextView) m_editor.getRootView().findViewById(
				R.id.lblCalcResult);
		summary.setText(m_pad.getCurrentResult());

	}

	@Override
	public void afterTextChanged(Editable s) {
		if ( m_pad.getExternalEditorNeedsSync() || invalidCharacterInserted ){
			// Must be re-added after setText. Without the removal, the regenerated text would be
			// replayed into the pad as a new edit.
			m_editor.removeTextChangedListener(this); // 	do not re-trigger notifications by TextView.setText()	
			m_editor.setCursorTrackingActive(false);
			m_editor.setText(CalcTapeSpannedText.generate(m_pad));
			if (m_pad.containsErrors()) {
				// if text contains errors, we need to redraw the
				// function/comment colorings.
				m_editor.invalidate();
			}
			m_editor.addTextChangedListener(this);	
		} else if ( commentWasInserted ){
			// only modify the Editor's comment range.
			// this keeps the listener intact.
			int lineIndex = m_pad.getCaretLineIndex();
			SFRCommentRange range = m_pad.getLineCommentRange(lineIndex);
			if ( range != null){
				Editable text = m_editor.getText();
				try{
					// The range comes from the pad and may not fit the current editor text. An
					// out-of-range span is only logged.
					text.setSpan(new ForegroundColorSpan(Color.rgb(0, 112, 0)), range.start, range.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch ( IndexOutOfBoundsException ex){
					CalcTapeUtil.logError("Could not colorize comment.", ex);
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// reset type of modification
		commentWasInserted = false;
		// The flags hold for one edit only. Resetting them here keeps a refused edit from forcing
		// a rebuild on the next one.
		invalidCharacterInserted = false;
	}
}
