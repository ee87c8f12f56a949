/*
 * Moves the .calc files from the Dropbox scratch pad folder and the Dropbox root onto local
 * storage, then unlinks the Dropbox account. The constructor prepares a progress dialog, and
 * onPreExecute shows it on the UI thread. doInBackground syncs when online, lists both folders,
 * and copies each .calc file to a local path that is still free. It deletes the Dropbox copy only
 * when that copy finished, then waits while an upload is reported. onPostExecute dismisses the
 * dialog and unlinks, so unlinking follows the background work.
 */
package de.welvelia.calctape.editor;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileInfo;
import com.dropbox.sync.android.DbxPath;
import com.dropbox.sync.android.DbxSyncStatus;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.util.CalcTapeUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DropboxUnlinkerTask extends AsyncTask<Void, Void, List<DbxFileInfo>>{

	private ProgressDialog copy_progress; 
	
	public DropboxUnlinkerTask(Context c){
		copy_progress = new ProgressDialog(c);
		copy_progress.setTitle(R.string.please_wait);
		copy_progress.setMessage( c.getString(R.string.dropbox_move_to_device_memory));
	}

	@Override
	protected void onPreExecute() {
		copy_progress.show();
		super.onPreExecute();
	}
	
    @Override
    protected List<DbxFileInfo> doInBackground(Void... params){
        List<DbxFileInfo> fileInfoList = new ArrayList<DbxFileInfo>();
        
        // The initial sync is skipped when offline, and a failed sync is only logged, so the move
        // goes on with whatever the local Dropbox view already holds.
        try {
        	if ( CalcTapeApp.isInternetAvailable()){
        		DropBoxHelper.getFileSystem().syncNowAndWait();
        	}
		} catch (DbxException e1) {
			CalcTapeUtil.logError("DbxFileSystem.syncNowAndWait() failed", e1);
		}
        
        //get list of files in the scratch pad folder
        try {
			// Scratch pad entries are added first and root entries after them. A failed listing is
			// logged and adds nothing, and the returned list also keeps entries that are not .calc
			// files.
			fileInfoList.addAll(DropBoxHelper.getFileSystem().listFolder(CalcTapePath.getScratchPadFolder().convertToDbxPath()));
		} catch (Exception e) {
			CalcTapeUtil.logError("Error while trying to read ScratchPad folder", e);
		}
        
        //get list of files in root directory
        try {
			fileInfoList.addAll(DropBoxHelper.getFileSystem().listFolder(DbxPath.ROOT));
		} catch (Exception e) {
			CalcTapeUtil.logError("Error while trying to read root folder of Dropbox", e);
		}

        
        for (DbxFileInfo fileInfo : fileInfoList) {
        	// Only names ending in ".calc" are moved; folders and other files in the list are left
        	// on Dropbox.
        	if ( fileInfo.path.getName().endsWith(".calc")){
        		boolean fileMoved = false;
        		
		        try {
					DbxFile dbxfile = DropBoxHelper.getFileSystem().open(fileInfo.path);
					FileInputStream fis = dbxfile.getReadStream();
					
					// ensure unique file name....
					CalcTapePath targetFile = new CalcTapePath(fileInfo.path.toString());
					// If "/Notes.calc" already exists locally, the next try is "/Notes(" plus
					// conflicted_copy formatted with 1 plus ").calc", then with 2, and so on until
					// no local file has that name.
					int i = 0;
					while (targetFile.convertToLocalFile().exists()){
						targetFile = new CalcTapePath(fileInfo.path.toString().replace(".calc", "") + "("+ CalcTapeApp.getAppContext().getString(R.string.conflicted_copy, ++i) +").calc"); 
					}
					
					OutputStream fos = new FileOutputStream(targetFile.convertToLocalFile());
					LocalFileHelper.copyInputToOutputStream(fis, fos);
					fos.close();
					fis.close();
					dbxfile.close();
					fileMoved = true;
				} catch (Exception e) {
					CalcTapeUtil.logError("Error while moving " + fileInfo.path.toString() + " to phone memory. File remains on Dropbox.", e);
				}
		        
		        // The Dropbox file is deleted only when the copy block ran without an exception.
		        // If the delete fails, both copies remain.
		        if ( fileMoved ){
		        	try {
						DropBoxHelper.getFileSystem().delete(fileInfo.path);
					} catch (DbxException e) {
						CalcTapeUtil.logError("Could not delete file " + fileInfo.path, e);
					}
		        }
        	}
		}
        
        // while online, wait until Dropbox no longer reports an upload in progress
        DbxSyncStatus status = null;
        // The status is polled every 2 seconds while online. The loop ends when the status or its
        // upload part is null, when no upload is in progress, when the device goes offline, or on
        // an exception. Unlinking waits until this returns.
        try {
        	while ( CalcTapeApp.isInternetAvailable()){
        		Thread.sleep(2000);
        		status = DropBoxHelper.getFileSystem().getSyncStatus();
        		debugStatus(status);
        		if ( status == null || status.upload == null || !status.upload.inProgress) {
        			CalcTapeUtil.logDebug("Finished moving files from Dropbox to local device.");
        			break;
        		}
        	}
		} catch (DbxException e) {
			CalcTapeUtil.logError("Could not verify that Dropbox files have been moved to local file system.", e);
		} catch (InterruptedException e) {
			CalcTapeUtil.logError("InterruptedException: ", e);
		}
        
        return fileInfoList;
    }
    
    @Override
    protected void onPostExecute(List<DbxFileInfo> result) {
    	copy_progress.dismiss();
    	// This runs on the UI thread after doInBackground returns, and the returned list is not
    	// used here.
    	DropBoxHelper.getAccountManager().unlink();
    }
    
    /**
     * Logs the three sync flags, and only when a status is present.
     */
    private static void debugStatus( DbxSyncStatus status){
    	if ( status != null){
	    	CalcTapeUtil.logError("Sync status isSyncActive: " + status.isSyncActive);
	    	CalcTapeUtil.logError("Sync status isDownload: " + status.download.inProgress);
	    	CalcTapeUtil.logError("Sync status isUpload: " + status.upload.inProgress);
    	}
    }
}
