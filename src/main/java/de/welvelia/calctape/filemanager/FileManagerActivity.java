/*
 * Runs the file list screen. It picks the Dropbox model when Dropbox is enabled and an account is
 * linked, otherwise the local model, and then works only through IFileListModel. Opening or
 * duplicating a file writes its path to the last-open-file preference and finishes with RESULT_OK,
 * which hands the choice to whoever started this activity. The change listener is registered in
 * onResume and removed in onPause; the list is rebuilt on every resume and every onFilesChanged.
 * Row 0 is the scratch pad, and its context menu offers no delete or rename.
 */
package de.welvelia.calctape.filemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.editor.CalcTapePath;
import de.welvelia.calctape.editor.DropBoxHelper;

//**********************************************************************************

public class FileManagerActivity extends SherlockActivity implements IFileListModel.FilesChangeListener {
	//**********************************************************************************
	// private members --------------------------
	private IFileListModel fileListModel = null;
	private Toast m_toast = null;
	private SharedPreferences pref;

	//**********************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.filemanager);
		m_toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The model is chosen once per onCreate; a Dropbox link made later takes effect only when
		// the activity is recreated.
		if (CalcTapeApp.isDropBoxEnabled() && DropBoxHelper.hasLinkedAccount()) {
			DropboxFileListModel dropboxFileModel = new DropboxFileListModel(this, R.layout.fileitem, R.id.filename);
			fileListModel = dropboxFileModel;
			setListAdapter(dropboxFileModel);
		} else {
			LocalFileListModel fileModel = new LocalFileListModel(this, R.layout.fileitem, R.id.filename);
			fileListModel = fileModel;
			setListAdapter(fileModel);
		}

		registerForContextMenu(getListView());

		ListView list = getListView();
		// A transparent cache hint keeps the list from drawing an opaque background while
		// scrolling over the layout's own background.
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setBackgroundColor(Color.TRANSPARENT);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
			{
				CalcTapePath path = fileListModel.getCalcTapePathForItem(position);
				openSelectedDocument(path);
			}
		});
	}

	//**********************************************************************************
	@Override
	protected void onResume() {
		super.onResume();
		// Registered before populate so that changes arriving during the load reach this activity.
		fileListModel.setFileChangeListener(this);
		// Runs on every resume, so the list is reloaded after returning from another screen.
		populate();
	}

	//**********************************************************************************
	@Override
	public void onBackPressed() {
		int index = fileListModel.getCurrentlyOpenFileIndex();
		// The index is known only if the model has built the open file's row; at -1 the activity
		// finishes without setting a result.
		if (index > -1) {
			CalcTapePath path = fileListModel.getCalcTapePathForItem(index);
			openSelectedDocument(path);
		} else {
			finish();
		}
	}

	//**********************************************************************************
	@Override
	protected void onPause() {
		// Removed before pausing so no file-change callback reaches a paused activity.
		fileListModel.removeFileChangeListener();
		super.onPause();
	}

	//**********************************************************************************
	@Override
	public void finish() {
		super.finish();
		// Applies to every exit path, including openSelectedDocument and duplicate.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	//**********************************************************************************
	private void populate() {
		fileListModel.populate();
	}

	//**********************************************************************************
	/**
	 * Get ref to the internal list ui element
	 *
	 * @return  A reference to the internal list.
	 */
	private ListView getListView() {
		return (ListView) findViewById(android.R.id.list);
	}

	//**********************************************************************************
	/**
	 * Set the ListAdapter
	 *
	 * @param listAdapter   The list-adapter
	 */
	private void setListAdapter(ListAdapter listAdapter) {
		getListView().setAdapter(listAdapter);
	}

	//**********************************************************************************
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == android.R.id.list) {
			menu.setHeaderTitle(R.string.context_menu_title);
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.filemanager_context_menu, menu);
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			int index = info.position;
			// The second setHeaderTitle below, which includes the file name, replaces the generic
			// title set above.
			String filename = fileListModel.getCalcTapePathForItem(index).getFileNameWithoutExtension();
			menu.setHeaderTitle(getResources().getString(R.string.file_context_menu_title, filename));
			// Position 0 is the scratch pad, so delete and rename are removed from its menu.
			if (index==0) {
				menu.removeItem(R.id.context_menu_delete);
				menu.removeItem(R.id.context_menu_rename);
			}
		}
	}

	//**********************************************************************************
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int index = info.position;
		final CalcTapePath selectedFilePath = fileListModel.getFileToOpen(index);
		switch (item.getItemId()) {
			case R.id.context_menu_open:
			{
				openSelectedDocument(selectedFilePath);
				return true;
			}
			case R.id.context_menu_delete:
			{
				// Checked once before the dialog opens and again on confirm, since the file may
				// vanish while the dialog is shown.
				if (!fileListModel.exists(selectedFilePath)) {
					showFileNotExistDialog(selectedFilePath);
					return true;
				}
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.info_dlg_title);
				alert.setMessage(getString(R.string.file_delete_msg, selectedFilePath.getFileNameWithoutExtension()));
				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							if (fileListModel.exists(selectedFilePath)) {
								fileListModel.delete(selectedFilePath);
								// Rebuild the list, then highlight the scratch pad row, which
								// matches the preference written below.
								populate();
								View scratchPasView = getListView().getChildAt(0);
								scratchPasView.setBackgroundColor(getResources().getColor(R.color.white));
								// after deleting a file,
								// open the scratch pad as default...
								pref.edit().putString(
										getString(R.string.const_pref_last_open_file),
										"/scratch/ScratchPad.calc").commit();
								}
							} catch (Exception e) {
								// Delete failures arrive as Exception messages from the model and
								// are shown in an alert.
								showAlertBox(e.getMessage());
							}
					}
				});

				alert.setNegativeButton(R.string.cancel, null);
				alert.show();
				return true;
			}
			case R.id.context_menu_rename: {
				if (!fileListModel.exists(selectedFilePath)) {
					showFileNotExistDialog(selectedFilePath);
					return true;
				}
				AlertDialog.Builder renameDlg = new AlertDialog.Builder(this);
				renameDlg.setTitle(R.string.context_menu_rename);
				renameDlg.setMessage(R.string.msg_enter_new_file_name);
				// Set an EditText view to get user input
				final EditText input = new EditText(this);
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				input.setText(selectedFilePath.getFileNameWithoutExtension());
				renameDlg.setView(input);

				renameDlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					 try {
						 String newFileName = input.getText().toString();
						 if (!fileListModel.exists(selectedFilePath)) {
							 showFileNotExistDialog(selectedFilePath);
						 }
						 // Model errors such as an empty name or an existing target come back as
						 // exceptions and are shown in the alert.
						 fileListModel.rename(selectedFilePath, newFileName);
						 populate();
					 } catch (Exception e) {
						 showAlertBox(e.getMessage());
					 }
					}
				});
				renameDlg.show();
				return true;
			}
			case R.id.context_menu_duplicate: {
				if (!fileListModel.exists(selectedFilePath)) {
					showFileNotExistDialog(selectedFilePath);
					return true;
				}
				try {
					// duplicate has already pointed the preference at the copy, so finishing right
					// away opens the copy.
					fileListModel.duplicate(selectedFilePath);
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					showAlertBox(e.getMessage());
				}
				return true;
			}
		}
		// Any other menu id is also reported as handled.
		return true;
	}

	//**********************************************************************************
	private void openSelectedDocument(CalcTapePath path) {
		// only when the document exists, open the file...
		if (fileListModel.exists(path)) {
			pref.edit().putString(
				this.getString(R.string.const_pref_last_open_file),
				path.toString()).commit();
		}
		setResult(RESULT_OK);
		finish();
	}

	//**********************************************************************************
	private void showFileNotExistDialog(CalcTapePath path) {
		// open the scratch pad as default...
		pref.edit().putString(
			this.getString(R.string.const_pref_last_open_file),
			"/scratch/ScratchPad.calc").commit();

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.err_dialog_title);
		alert.setMessage(getString(R.string.file_not_exist, path.getFileNameWithoutExtension()));
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// OK rebuilds the list and highlights the scratch pad row to match the reset
				// preference.
				populate();
				View scratchPasView = getListView().getChildAt(0);
				scratchPasView.setBackgroundColor(getResources().getColor(R.color.white));
			}
		});
		alert.show();
	}

	//**********************************************************************************
	private void showAlertBox(String message)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.err_dialog_title);
		alert.setMessage(message);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		alert.show();
	}

	// **********************************************************************************
	@Override
	public void onFilesChanged() {
		// Called through the model's handler whenever it sees a changed file count.
		populate();
	}

	//**********************************************************************************
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// The action bar home button behaves exactly like the back key.
				this.onBackPressed();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
