package de.welvelia.calctape.filemanager;

import de.welvelia.calctape.editor.CalcTapePath;

/**
 * The file list shown by FileManagerActivity. Position 0 is treated as the scratch pad, and no
 * file open is -1.
 */
public interface IFileListModel {

	/**
	 * Called when the stored files change. The activity repopulates the list.
	 */
	public interface FilesChangeListener {
		public void onFilesChanged();
	}

	// get/create the array-model that keeps all the files
	public void populate();
	// rename file to newFilename
	public void rename(CalcTapePath file, String newFilename) throws Exception;
	// duplicate file
	public void duplicate(CalcTapePath fileToDuplicate) throws Exception;
	// delete file
	public void delete(CalcTapePath fileToDelete) throws Exception;
	// determine file to open based on the position
	public CalcTapePath getFileToOpen(int position);
	// get the index of the file that is open in the editor
	public int getCurrentlyOpenFileIndex();
	// get the file at a particular position in the list
	public CalcTapePath getCalcTapePathForItem(int position);
	// listener for changed files
	public void setFileChangeListener(FilesChangeListener listener);
	// remove the file change listener
	public void removeFileChangeListener();
	//file exists?
	public boolean exists(CalcTapePath path);
}
