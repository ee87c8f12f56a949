/*
 * Shows the Dropbox sync file system as a list of .calc documents for a ListView, and serves as
 * the Dropbox form of the file-list model. populate clears the list and adds the scratch pad entry
 * at once. A background task then lists the scratch folder and the root, sorts newest first, and
 * adds each .calc entry through an add that skips duplicates. Each row built by createFileItem
 * compares its path with the last-open-file preference, highlighting a match and storing its
 * position in currently_open_file_index. As a path listener on the root, the model compares folder
 * counts with its row count and posts a change notice; delete turns that check off for one
 * callback via listenToFileChanges.
 */
package de.welvelia.calctape.filemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileInfo;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import de.welvelia.calctape.R;
import de.welvelia.calctape.editor.CalcTapePath;
import de.welvelia.calctape.editor.DropBoxHelper;
import de.welvelia.calctape.util.CalcTapeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

//**********************************************************************************

public class DropboxFileListModel extends ArrayAdapter<DbxFileInfo> implements IFileListModel,
		DbxFileSystem.PathListener
{
	//**********************************************************************************
	// private members --------------------------
	private LayoutInflater inflater = null;
	private DbxFileSystem	dbxFs						= null;
	private Context	m_context							= null;
	/**
	 * Position of the row matching the last-open-file preference. createFileItem sets it only when
	 * that row is built; populate resets it to -1 and delete sets it to 0.
	 */
	private int currently_open_file_index = -1;
	/**
	 * Bound to the looper of the thread that built the adapter; onPathChange posts the listener
	 * call through it so the listener runs on that thread.
	 */
	private Handler handler = new Handler();
	private ProgressDialog synch_progress = null;
	private FilesChangeListener fileChangeListener;
	/**
	 * When false, the next onPathChange skips its count comparison; onPathChange sets it back to
	 * true after every call.
	 */
	private boolean listenToFileChanges = true;

	// **********************************************************************************
	public DropboxFileListModel(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
		m_context = context;
		inflater = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// With this set, each add or clear on the adapter triggers notifyDataSetChanged itself.
		setNotifyOnChange(true);
		dbxFs = DropBoxHelper.getFileSystem();
		// Created once and reused: each DownloadTask shows it before its background work and
		// dismisses it afterwards.
		synch_progress = new ProgressDialog(this.getContext());
		synch_progress.setTitle(R.string.please_wait);
		synch_progress.setMessage(this.getContext().
				getString(R.string.dropbox_sync_in_progress));
	}

	// **********************************************************************************
	@Override
	public void populate()
	{
		// Reset because the index is found again only when rows are rebuilt by createFileItem.
		currently_open_file_index = -1;
		this.clear();

		// check if the Dropbox has a "scratch" folder & pad and if not create one
		DropBoxHelper.createScratchPadIfNeeded();
		try {
			// The scratch pad is added before the background load, so it is always row 0.
			// createFileItem and the activity's context menu both treat position 0 as the scratch
			// pad.
			DbxFileInfo scratchPadInfo = dbxFs.getFileInfo(CalcTapePath.getScratchPadPath().convertToDbxPath());
			this.add(scratchPadInfo);
		} catch (DbxException e) {
			CalcTapeUtil.logError(e.getMessage(), e);
			showAlertBox(e.getMessage());
			// On failure the list stays empty and no background load is started.
			return;
		}
		// The remaining files show up only once onPostExecute adds them on the UI thread.
		new DownloadTask().execute();
	}

	//**********************************************************************************
	@Override
	public final void add(DbxFileInfo object)
	{
		// Linear scan using DbxFileInfo.equals, so an info already in the list is dropped rather
		// than shown twice; each call costs one pass over the current rows.
		boolean found = false;
		for (int i=0;i<this.getCount();i++) {
			DbxFileInfo item = this.getItem(i);
			if (object.equals(item)) {
				found = true;
				break;
			}
		}
		// add item only when not in list...
		if (!found) {
			super.add(object);
		}
	}

	//**********************************************************************************
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RelativeLayout fiv;
		if (convertView == null) {
			// create some sort of new view
			fiv = createFileItem(position);
		} else {
			fiv = (RelativeLayout) convertView;
			// check the content of the convert view-filename
			String filename = this.getItem(position).path.getName();
			TextView tv = (TextView) fiv.findViewById(R.id.filename);
			String displayedFileName = tv.getText().toString();
			// A recycled view is reused only if it shows this row's name and was built while the
			// same file was open, as the highlight depends on it. Its scratch-pad state is not
			// rechecked. Example: "Budget.calc" is displayed as "Budget".
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(m_context);
			// Falls back to the scratch pad path when no file has been opened yet, matching the
			// default in createFileItem.
			String path = pref.getString(this.getContext().
							getString(R.string.const_pref_last_open_file), "/scratch/ScratchPad.calc");
			if (!displayedFileName.equals(
					filename.substring(0, filename.lastIndexOf("."))) || !path.equals(fiv.getTag())) {
				// if not equal, create a new one
				fiv = createFileItem(position);
			}
		}
		return fiv;
	}

	//**********************************************************************************
	private FileItem createFileItem(int position) {
		// The fileitem layout's root must be a FileItem for this cast; it is inflated without a
		// parent.
		FileItem fileItem = (FileItem) inflater.inflate(R.layout.fileitem, null);
		String filename = this.getItem(position).path.getName();
		// Strips from the last dot on, e.g. "Budget.calc" becomes "Budget" and "a.b.calc" becomes
		// "a.b"; a name with no dot makes lastIndexOf return -1 and substring throw.
		fileItem.setFilename(filename.substring(0, filename.lastIndexOf(".")));
		Date lastMod = this.getItem(position).modifiedTime;
		fileItem.setLastModifiedDate(lastMod);

		// Decided only by position, which holds because populate adds the scratch pad before
		// anything else.
		if (position == 0) {
			// the first entry in List is always the Scratch Pad..
			fileItem.setIsScratchPad(true);
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(m_context);
		String path = pref.getString(this.getContext().
						getString(R.string.const_pref_last_open_file), "/scratch/ScratchPad.calc");
		DbxPath dbxPath = new DbxPath(path);
		// The tag keeps the preference path used at build time so getView can tell when a recycled
		// row's highlight is out of date.
		fileItem.setTag(path);
		// On a match the row is highlighted and its position recorded; the activity's back
		// handling reads this value.
		if (dbxPath.equals(this.getItem(position).path)) {
			// file currently open, highlight that file in list
			fileItem.setBackgroundColor(this.getContext().getResources().getColor(R.color.white));
			// remember the position of the open file
			currently_open_file_index = position;
		}
		return fileItem;
	}

	//**********************************************************************************
	/* (non-Javadoc)
	 * @see de.welvelia.calctape.filemanager.IFileListModel#rename(de.welvelia.calctape.editor.CalcTapePath, java.lang.String)
	 */
	@Override
	public void rename(CalcTapePath file, String newFilename) throws Exception
	{
		DbxPath filetoRename = file.convertToDbxPath();
		// Checked before the extension is added, so an empty input never becomes just ".calc".
		if (newFilename.equals("")) {
			throw new Exception(m_context.getString(R.string.file_rename_emtpy_string));
		}
		String s = newFilename;
		// E.g. "Budget" becomes "Budget.calc", and "Budget.calc" is kept as is.
		if (!newFilename.endsWith(".calc")) {
			s = newFilename + ".calc";
		}
		DbxPath newFilePath = new DbxPath(s);
		// An existing target is refused with a localized message instead of being moved over.
		if (dbxFs.exists(newFilePath)) {
			// file already exists, so we cannot rename the file
			throw new Exception(m_context.getString(R.string.msg_file_rename_error));
		}
		// The adapter is not updated here; the caller repopulates after a rename.
		dbxFs.move(filetoRename, newFilePath);
	}

	//**********************************************************************************
	/* (non-Javadoc)
	 * @see de.welvelia.calctape.filemanager.IFileListModel#duplicate(de.welvelia.calctape.editor.CalcTapePath)
	 */
	@Override
	public void duplicate(CalcTapePath fileToDuplicate) throws Exception
	{
		DbxPath file = fileToDuplicate.convertToDbxPath();
		DbxPath duplication = null;
		// the new filename is "original file name" + "_(NUMBER_NEXT_FILE)" + .calc
		// loop until a file name is found that does not exist
		boolean fileDuplicated = false;
		int i=1;
		// Tries i = 1, 2, 3 and so on, each formatted through the file_copy_number string, and
		// stops at the first name that does not exist. replace drops every ".calc" in the name,
		// not only the trailing one.
		while (!fileDuplicated) {
			duplication = new DbxPath(file.getName().replace(".calc", "") +
					"_(" + m_context.getString(R.string.file_copy_number, i) + ").calc");
			if (!dbxFs.exists(duplication)) {
				fileDuplicated = true;
			}
			i++;
		}
		// The whole content is copied as one string from the opened original into the newly
		// created file.
		DbxFile originFile = dbxFs.open(file);
		DbxFile fileCopy = dbxFs.create(duplication);
		fileCopy.writeString(originFile.readString());
		// add current file(copy)
		this.add(fileCopy.getInfo());
		originFile.close();
		fileCopy.close();
		// the copy becomes the file to open
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(m_context);
		// Pointing the preference at the copy makes it the file the editor opens once the activity
		// finishes.
		pref.edit().putString(this.getContext().
				getString(R.string.const_pref_last_open_file), duplication.toString()).commit();
	}

	//**********************************************************************************
	@Override
	public void delete(CalcTapePath fileToDelete) throws Exception
	{
		// just to make sure that the dropbox stuff wont trigger to file list model
		try {
			// Turned off before deleting, so the path callback that follows skips its count check;
			// the caller repopulates itself.
			listenToFileChanges = false;
			dbxFs.delete(fileToDelete.convertToDbxPath());
			// reset the index to the scratch pad
			currently_open_file_index = 0;
		} catch (DbxException e) {
			// Restored on failure, because no callback will come to reset it, and the DbxException
			// is turned into a localized message.
			listenToFileChanges = true;
			throw new Exception(this.getContext().getString(R.string.err_file_deletion));
		}
	}

	//**********************************************************************************
	@Override
	public CalcTapePath getFileToOpen(int position) {
		DbxFileInfo selectedFile = this.getItem(position);
		return CalcTapePath.fromDbxPath(selectedFile.path);
	}

	//**********************************************************************************
	@Override
	public int getCurrentlyOpenFileIndex()
	{
		return this.currently_open_file_index;
	}

	//**********************************************************************************
	@Override
	public CalcTapePath getCalcTapePathForItem(int position) {
		DbxFileInfo file = this.getItem(position);
		return CalcTapePath.fromDbxPath(file.path);
	}

	//**********************************************************************************
	@Override
	public void onPathChange(DbxFileSystem fs, DbxPath registeredPath,
			Mode registeredMode) {
		try {
			if (listenToFileChanges) {
				// compare the number of files in the list with the watched folder
				final int localListSize = getCount();
				// Counts only the direct children of the watched path. Any difference from the row
				// count triggers a reload, e.g. 5 rows against 4 entries in the folder.
				final int remoteCount = fs.listFolder(registeredPath).size();

				if ( remoteCount != localListSize) {
					handler.post(new Runnable() {
						public void run() {
							// Checked when the runnable runs, since removeFileChangeListener may
							// have cleared the listener after the post.
							if (fileChangeListener != null) {
								fileChangeListener.onFilesChanged();
							}
						}
					});
				}
			}
			// Reset whether or not the check ran, so a delete suppresses exactly one callback.
			listenToFileChanges = true;

		} catch (DbxException e) {
			// Errors are only logged; no reload happens for this change.
			CalcTapeUtil.logError("Error in DropBoxFileModel::onPathChange", e);
		}
	}

	//**********************************************************************************
	@Override
	public void setFileChangeListener(FilesChangeListener listener) {
		this.fileChangeListener  = listener;
		// Watches the root and everything under it. The activity calls this in onResume and the
		// removal in onPause, so registrations stay paired.
		dbxFs.addPathListener(this, new DbxPath("/"), DbxFileSystem.PathListener.Mode.PATH_OR_CHILD);
	}

	//**********************************************************************************
	@Override
	public void removeFileChangeListener() {
		fileChangeListener = null;
		dbxFs.removePathListenerForAll(this);
	}

	//**********************************************************************************
	@Override
	public boolean exists(CalcTapePath path) {
		boolean exists = false;
		try {
			// A DbxException counts as missing, so callers treat a file they cannot reach like a
			// deleted one.
			exists= dbxFs.exists(path.convertToDbxPath());
		} catch (DbxException e) {
			CalcTapeUtil.logError("Error: ",  e);
			exists = false;
		}
		return exists;
	}

	//**********************************************************************************
	private void showAlertBox(String message)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
		alert.setTitle(R.string.err_dialog_title);
		alert.setMessage(message);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		alert.show();
	}

	// **********************************************************************************
	// **********************************************************************************
	private class DownloadTask extends AsyncTask<Void, Void, List<DbxFileInfo> > {
		/**
		 * Set in doInBackground and read in onPostExecute. Each populate uses a new task, so it
		 * always starts as null.
		 */
		private String error;

		// **********************************************************************************
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground starts.
			synch_progress.show();
			super.onPreExecute();
		}

		// **********************************************************************************
		protected List<DbxFileInfo>  doInBackground(Void... params) {
			List<DbxFileInfo> result = new ArrayList<DbxFileInfo>();
			try {
				List<DbxFileInfo> scratchPadFolderContent =
						dbxFs.listFolder(CalcTapePath.getScratchPadFolder().convertToDbxPath());
				for (DbxFileInfo fileInfo : scratchPadFolderContent) {
					CalcTapePath doc = new CalcTapePath(fileInfo.path.toString());
					// Only .calc files from the scratch folder are kept, and the scratch pad
					// itself is skipped, since populate has already added it.
					if (!doc.isScratchPad()) {
						if (fileInfo.path.getName().endsWith(".calc")) {
							result.add(fileInfo);
						}
					}
				}
				// all other root files/folders
				List<DbxFileInfo> rootFolderContent = dbxFs.listFolder(DbxPath.ROOT);
				// Root entries are added without filtering; folders and non-.calc files are
				// removed later in onPostExecute.
				result.addAll(rootFolderContent);
			} catch (Exception e) {
				CalcTapeUtil.logError("Exception in DropboxFileModel: ",  e);
				error = e.getMessage();
				// A null result always comes with error set, so onPostExecute takes the alert
				// branch and never sorts null.
				return null;
			}
			return result;
		}

		// **********************************************************************************
		protected void onPostExecute(List<DbxFileInfo> result) {
			synch_progress.dismiss();
			if (error == null) {
				// sort the list
				Collections.sort(result, new Comparator<DbxFileInfo>(){
		             public int compare(DbxFileInfo dbx1, DbxFileInfo dbx2) {
		             		// sort from newest to oldest
		                 return (dbx2.modifiedTime.compareTo(dbx1.modifiedTime));
		             }
				});

				for (DbxFileInfo info : result) {
					if (info.path.getName().endsWith(".calc")) {
						// Goes through the adapter's add, so entries already present, such as the
						// scratch pad, are skipped.
						add(info);
					}
				}
				notifyDataSetChanged();
			} else {
				showAlertBox(error);
			}
		}
	}
}
