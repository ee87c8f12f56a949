/*
 * Opens a dialog on a long press of any keyboard key, whether or not it is customizable, filled in
 * with its caption, user text and append-newline flag. OK writes all three back to the key, and
 * Cancel leaves the key as it was. A view that is not a key returns false, so its long press is
 * not consumed.
 */
package de.welvelia.calctape.keyboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import de.welvelia.calctape.CalcTapeActivity;
import de.welvelia.calctape.R;
import de.welvelia.calctape.editor.Editor;

public class KeyOnLongClickListener implements View.OnLongClickListener {

	public KeyOnLongClickListener(CalcTapeActivity ctAct, Editor editor) {
	}

	@Override
	public boolean onLongClick(View v) {

		if (!(v instanceof ISFRKeyboardKey)) {
			return false;
		}
		final ISFRKeyboardKey key = (ISFRKeyboardKey) v;

		LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent because the dialog hosts this view.
		View dialogInner = inflater.inflate(R.layout.custom_keyboard_key_dlg, null);
		final TextView txt_caption = (TextView) dialogInner.findViewById(R.id.txt_user_caption);
		final TextView txt_text = (TextView) dialogInner.findViewById(R.id.txt_user_text);
		final CheckBox chkBox = (CheckBox) dialogInner.findViewById(R.id.appendNewLine);

		txt_caption.setText(key.getCaption());
		txt_text.setText(key.getUserText());
		chkBox.setChecked(key.appendNewLine());

		AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
		alert.setTitle(R.string.dlg_user_button_title);
		alert.setView(dialogInner);

		// A null listener means Cancel only closes the dialog.
		alert.setNegativeButton(R.string.cancel, null);

		alert.setPositiveButton(v.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				key.setUserText(txt_text.getText().toString());
				key.setCaption(txt_caption.getText().toString());

				key.setAppendNewLine(chkBox.isChecked());

				dialog.dismiss();
			}
		});

		alert.show();

		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
