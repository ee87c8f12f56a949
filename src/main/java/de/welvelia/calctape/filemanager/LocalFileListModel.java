/*
 * Builds the file list shown to the user from `.calc` files on disk and maps its rows back to
 * paths. populate puts the scratch pad at position 0, then appends files from the scratch folder
 * and the storage folder, and add drops duplicates. createFileItem builds each row, marks position
 * 0 as the scratch pad, and highlights the row that matches the last-open-file preference,
 * recording its position. getView reuses a recycled row only while both its name and that
 * preference still match. rename, duplicate and delete act on disk, and getFileToOpen and
 * getCalcTapePathForItem turn a position into a path relative to the storage location.
 */
package de.welvelia.calctape.filemanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.welvelia.calctape.R;
import de.welvelia.calctape.editor.CalcTapePath;
import de.welvelia.calctape.editor.LocalFileHelper;
import de.welvelia.calctape.util.CalcTapeUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LocalFileListModel extends ArrayAdapter<File> implements IFileListModel {
	
	/**
	 * Holds -1 until a built row matches the open file. createFileItem sets it to that row's
	 * position, populate resets it, and delete sets it to 0, the scratch pad.
	 */
	private int currently_open_file_index = -1;

	/**
	 * The suffix test is case-sensitive, so "a.CALC" is not listed.
	 */
	private FileFilter docFilter = new FileFilter() {
		public boolean accept(File f) {
			return f.getName().endsWith(".calc");
		}
	};

	/**
	 * Orders files newest first, because it compares f2's modification time against f1's.
	 */
	private Comparator<File> fileSorter = new Comparator<File>() {
		public int compare(File f1, File f2) {
			return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
		}
	};

	private LayoutInflater inflater;

	private Context m_context;

	public LocalFileListModel(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
		inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this on, every add, remove and clear refreshes the attached list views right away.
		setNotifyOnChange(true);
		this.m_context = context;
	}

	@Override
	public void populate() {
		// Rows are rebuilt after the clear, and building the matching row sets the index again.
		currently_open_file_index = -1;
		clear();
		try {
			File scratchad = LocalFileHelper.getScratchPad();
			// The scratch pad is added first so that it sits at position 0, which createFileItem,
			// getFileToOpen and getCalcTapePathForItem rely on.
			add(scratchad);
			addFilesFromFolder();
		} catch (Exception e) {
			// Any failure shows its message in a dialog, and entries added before the failure stay
			// in the list.
			showAlertBox(e.getMessage());
		}
		notifyDataSetChanged();
	}

	private void addFilesFromFolder() {
		try {
			List<File> fileList = new ArrayList<File>();
			File docFolder = LocalFileHelper.getStorageLocation();
            // Scratch-folder files come before storage-folder files, each group in listFiles
            // order, which the filter does not sort.
            File scratchFolder = CalcTapePath.getScratchPadFolder().convertToLocalFile();
			if (scratchFolder.isDirectory())
				Collections.addAll(fileList, scratchFolder.listFiles(docFilter));
			if (docFolder.isDirectory())
				Collections.addAll(fileList, docFolder.listFiles(docFilter));
			
			for (File f : fileList) {
				// The scratch pad is already at position 0, so it is skipped here by its path
				// suffix.
				if (!f.getAbsolutePath().endsWith("/scratch/ScratchPad.calc"))
					add(f);
			}

		} catch (IOException e) {
			new IOException(e.getMessage());
		} catch (URISyntaxException e) {
			new URISyntaxException(e.getInput(), e.getReason());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RelativeLayout fiv;
		if (convertView == null) {
			fiv = createFileItem(position);

		} else {
			fiv = (RelativeLayout) convertView;

			String filename = getItem(position).getName();
			TextView tv = (TextView) fiv.findViewById(R.id.filename);
			String displayedFileName = tv.getText().toString();

			// A recycled row showing another file's name is rebuilt, because the date, scratch
			// flag and highlight all depend on the position. So is a row built while another file
			// was open, as its highlight is stale. Any other row is reused unchanged.
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(m_context);
			String path = pref.getString(getContext().getString(R.string.const_pref_last_open_file), "/scratch/ScratchPad.calc");
			if (!displayedFileName.equals(filename.substring(0, filename.lastIndexOf("."))) || !path.equals(fiv.getTag())) {
				fiv = createFileItem(position);
			}
		}

		return fiv;
	}

	private FileItem createFileItem(int position) {
		// The layout's root must be a FileItem for this cast to work. It is inflated with no
		// parent.
		FileItem fileItem = (FileItem) inflater.inflate(R.layout.fileitem, null);

		String filename = getItem(position).getName();
		// Cuts at the last dot, so "budget.v2.calc" is shown as "budget.v2".
		fileItem.setFilename(filename.substring(0, filename.lastIndexOf(".")));

		long value = getItem(position).lastModified();
		Date lastMod = new Date(value);
		fileItem.setLastModifiedDate(lastMod);
		if (position == 0) {
			fileItem.setIsScratchPad(true);
		}
        
        
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(m_context);
		// When nothing is stored, the default value is the scratch pad path.
		String path = pref.getString(getContext().getString(R.string.const_pref_last_open_file), "/scratch/ScratchPad.calc");
        CalcTapePath calcPath = new CalcTapePath(path);
		// The tag keeps the preference value seen at build time, so getView can tell when the
		// highlight is out of date.
		fileItem.setTag(path);
		try {
			File currentlyOpenFile = calcPath.convertToLocalFile();
			// Compares absolute paths. If a path cannot be converted, the error is logged and the
			// row stays unhighlighted.
			if (currentlyOpenFile.getAbsolutePath().equals(getItem(position).getAbsolutePath()) ) {
				fileItem.setBackgroundColor(getContext().getResources().getColor(R.color.white));
				currently_open_file_index = position;
			}
		} catch (Exception e) {
			CalcTapeUtil.logError("LocalFileModel error", e);
		}
		

		return fileItem;
	}

	/**
	 * Scans the list with File.equals and quietly ignores a file that is already present. Each add
	 * therefore costs a pass over the list.
	 */
	@Override
	public final void add(File f) {
		boolean found = false;
		for (int i = 0; i < getCount(); i++) {
			if (f.equals(getItem(i))) {
				found = true;
				break;
			}
		}
		if (!found) {
			super.add(f);
		}
	}

	@Override
	public void rename(CalcTapePath file, String renamedFile) throws Exception {
		
			File filetoRename = file.convertToLocalFile();
			// Only the exact empty string is rejected; a name of spaces passes.
			if (renamedFile.equals("")) {
				throw new Exception(m_context.getString(R.string.file_rename_emtpy_string));
			}

			String s = renamedFile;
			// "notes" becomes "notes.calc", and "notes.calc" is left as it is.
			if (!s.endsWith(".calc")) {
				s = s + ".calc";
			}

			// The target is always in the storage location, so renaming a scratch-folder file also
			// moves it there.
			File newFile = new File(LocalFileHelper.getStorageLocation(), s);

			// An existing target is refused, not overwritten. The adapter's list is not changed
			// here.
			if (newFile.exists() || !filetoRename.renameTo(newFile)) {
				throw new Exception(m_context.getString(R.string.msg_file_rename_error));
			}
		
	}

	@Override
	public void duplicate(CalcTapePath fileToDuplicate) throws Exception {
		
			File file = fileToDuplicate.convertToLocalFile();
			File duplication = null;
			boolean fileDuplicated = false;
			int i = 1;
			// Counts up from 1 until a name is free. If copy 1 of "a.calc" exists, copy 2 is tried
			// next. replace removes every ".calc" in the name, not only the suffix.
			while (!fileDuplicated) {
				duplication = new File(LocalFileHelper.getStorageLocation(), file.getName().replace(
						".calc", "")
						+ "_(" + m_context.getString(R.string.file_copy_number, i) + ")" + ".calc");
				if (!duplication.exists())
					fileDuplicated = true;
				i++;
			}
			LocalFileHelper.copyfile(file, duplication);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(m_context);
			// The copy becomes the last-open file, stored by its bare name. commit writes the
			// preference synchronously.
			pref.edit().putString(getContext().getString(R.string.const_pref_last_open_file), new CalcTapePath(duplication.getName()).toString()).commit();
			add(duplication);
		
		

	}

	@Override
	public void delete(CalcTapePath fileToDelete) throws Exception {
			File selectedFile = fileToDelete.convertToLocalFile();
			// The row is removed only after the disk delete succeeds, and the scratch pad becomes
			// the open index.
			if (selectedFile.delete()) {
				remove(selectedFile);
				currently_open_file_index = 0;
			} else {
				throw new Exception(getContext().getString(R.string.err_file_deletion));
			}

	}

	@Override
	public CalcTapePath getFileToOpen(int position) {
		File selectedFile = getItem(position);
		CalcTapePath ctPath;
		try {
    		if (position == 0) {
    			ctPath = CalcTapePath.getScratchPadPath();
    		} else {
    			String filenameAbs = selectedFile.getAbsolutePath();
    			// The storage path is used as a regular expression to strip the leading folder,
    			// leaving a relative path for CalcTapePath.
    			String file = filenameAbs.replaceFirst(LocalFileHelper.getStorageLocation().getAbsolutePath(), "");
                ctPath = new CalcTapePath(file);
    		}
    		return ctPath;
        } catch (Exception e) {
            CalcTapeUtil.logError("Error: ", e);
            // Any failure falls back to the scratch pad path, so callers always receive a path.
            return CalcTapePath.getScratchPadPath();
        }
	}

	@Override
	public int getCurrentlyOpenFileIndex() {
		return currently_open_file_index;
	}

	/**
	 * Registering a listener does nothing, so this model never reports file changes.
	 */
	@Override
	public void setFileChangeListener(FilesChangeListener listener) {

	}

	@Override
	public void removeFileChangeListener() {

	}

	@Override
	public boolean exists(CalcTapePath path) {
		try {
			return path.convertToLocalFile().exists();
		} catch (Exception e) {
			CalcTapeUtil.logError("Error: ", e);
			return false;
		}
	}

	@Override
	public CalcTapePath getCalcTapePathForItem(int position) {
		try {
			File f = getItem(position);
			CalcTapePath ctPath;
			// Uses the same position-to-path mapping as getFileToOpen, with position 0 fixed to
			// the scratch pad.
			if (position == 0) {
				ctPath = CalcTapePath.getScratchPadPath();
			} else {
				String filenameAbs = f.getAbsolutePath();
				String file = filenameAbs.replaceFirst(LocalFileHelper.getStorageLocation().getAbsolutePath(), "");
				ctPath = new CalcTapePath(file);
			}
			return ctPath;
		} catch (Exception e) {
			CalcTapeUtil.logError("error", e);
			return CalcTapePath.getScratchPadPath();
		}
	}

	private void showAlertBox(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
		alert.setTitle(R.string.err_dialog_title);
		alert.setMessage(message);

		// The OK button only closes the dialog.
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});
		alert.show();
	}

}
