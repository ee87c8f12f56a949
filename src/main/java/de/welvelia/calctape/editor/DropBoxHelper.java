package de.welvelia.calctape.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileStatus;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.jni.SFRCalcMode;
import de.welvelia.calctape.jni.SFRCalcPad;
import de.welvelia.calctape.util.CalcTapeUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormatSymbols;
import java.util.UUID;

/**
 * This class handles DropBox through the app.
 * It handles setup of the app in Dropbox and the synchronization of files within the app.
 */
public class DropBoxHelper implements IFileSystemHelper, DbxFile.Listener
{
	private static final String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
	private static final String DROPBOX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	
	
	/**
	 * One dialog per helper, shown and dismissed as the sync status changes.
	 */
	private ProgressDialog synch_progress = null;
	
	private DbxFile openFile = null;

	private CalcTapePath currentPath = null;

	private boolean loadPending = false;
	
	//References to the main editor
	private final Editor editor;
	
	/**
	 * Creates a DropBoxHelper for the given editor.
	 */
	public DropBoxHelper(Editor editor)
	{
		this.editor = editor;
		CalcTapeUtil.logDebug("Creating DropBoxHelper object.");
		
		this.synch_progress = new ProgressDialog(editor.getContext());
		this.synch_progress.setTitle(R.string.please_wait);
		this.synch_progress.setMessage(editor.getContext().getString(R.string.dropbox_sync_in_progress));
	}
	
	@Override
	public void openDocument(CalcTapePath path) throws Exception
	{
		DbxPath dbxPath = path.convertToDbxPath();
		// Closing first removes the listener from the previous file, so its callbacks stop before
		// the new file is opened.
		this.closeDocument();
		
		// Check if file exists. If not, load the scratchpad.
		if (!getFileSystem().exists(dbxPath))
		{
			// A missing path falls back to the scratch pad, which is created if it is missing. The
			// nested call then sets currentPath.
			if (path.isScratchPad())
				createScratchPad();
			
			CalcTapeUtil.logDebug("Cannot open file " + path + " --> Opening ScratchPad");
			this.openDocument(CalcTapePath.getScratchPadPath());
		}
		else
		{
		
		// Open the file for edit.
		try {
			this.openFile = getFileSystem().open(dbxPath);
			// The listener must be attached before loading is deferred. If a newer version exists
			// or the file is not cached, only the progress dialog is shown and onFileChange loads
			// the editor later.
			openFile.addListener(this);
			
			// Check, whether the file is synced
			if (openFile.getNewerStatus() != null || !openFile.getSyncStatus().isCached)
			{
				this.loadPending = true;
				this.synch_progress.show();
			}
			else
			{
				this.openInEditor();
				editor.onDocumentLoaded();
			}
		} catch (Exception e)
		{
			// Closing also detaches the listener, so a failed open gets no later sync callbacks.
			this.closeDocument();
			CalcTapeUtil.logError("Could not open dropbox file", e);
			throw new Exception(this.editor.getContext().getString(R.string.err_file_open, path.getFileNameWithoutExtension()));
		}
		
		// Finally, save the current path as a CalcTapePath.
		this.currentPath = path;
		}
	}
	
	/**
	 * Opens the editor with an already fully downloaded {@link File}.
	 * 
	 * @throws Exception
	 */
	private void openInEditor() throws Exception
	{
		// Reads the cached version. Callers reach this only once the file is cached.
		FileInputStream fis = this.openFile.getReadStream();
			
		this.editor.openFile(this.openFile.getInfo().path.getName(), fis); 

		// Save as last file
		this.currentPath = new CalcTapePath(this.openFile.getInfo().path.toString());
		// Stored as the last opened file under a preference key.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.editor.getContext());
		pref.edit().putString(
					editor.getContext().getString(R.string.const_pref_last_open_file), 
					this.currentPath.toString()).commit();
		
		fis.close();
	}
	
	@Override
	public void saveDocument() throws IOException
	{
		try
		{
			// Requires an open document. With none, openFile is null and this throws
			// NullPointerException.
			final FileOutputStream fos = this.openFile.getWriteStream();
		
			this.editor.saveInternal(fos);
		
			fos.close();
		}catch (DbxException.Unauthorized exU)
		{
			// We have most likely lost our Dropbox link(user deleted app, unlinked etc..)
			
			// Reset the storage location preference
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.editor.getContext());
			// On losing authorization, the storage location preference is overwritten and the
			// caller gets a localized IOException.
			pref.edit()
			.putString(this.editor.getContext().getString(R.string.const_pref_storage_location), 
						"1").commit();
			throw new IOException(
					CalcTapeApp.getAppContext().getString(R.string.dropbox_unauthorized));
		}
	}

	@Override
	public void createNewDocument(CalcTapePath path) throws Exception
	{
		// Never overwrites an existing document. After creating it, the new document is opened in
		// the editor.
		if (getFileSystem().exists(path.convertToDbxPath()))
			throw new Exception(CalcTapeApp.getAppContext().getString(R.string.err_new_document_exists));
		
		createDocument(path);
		this.editor.open(path);
	}
	
	@Override
	public CalcTapePath getCurrentDocumentPath()
	{
		return this.currentPath;
	}

	@Override
	public void closeDocument()
	{
		if (this.openFile != null)
		{
		this.openFile.removeListener(this);
		// The listener is removed before closing, and the field is nulled, so calling this again
		// does nothing.
		this.openFile.close();
		this.openFile = null;
		this.loadPending = false;
		}
	}
	
	/**
	 * Returns true, if a Dropbox account is linked.
	 */
	public static boolean hasLinkedAccount()
	{
		return getAccountManager().hasLinkedAccount();
	}
	
	/**
	 * Starts the linking procedure, or moves the local files to Dropbox
	 * if an account is already linked.
	 * @param activity
	 */
	public static void linkToDropbox(Activity activity)
	{
		// Request code 2 must match the check in onActivityResult.
		if (!hasLinkedAccount())
			getAccountManager().startLink(activity, 2);
		else
		{
			moveLocalFilesToDropbox(activity);
		}
	}
	
	/**
	 * Unlinks from Dropbox. Basically, the user can re-link if he/she wants.
	 * @param context
	 */
	public static void unlink(Context context)
	{
		if (hasLinkedAccount())
		{
			// Unlink by creating new thread and executing
			new DropboxUnlinkerTask(context).execute();
		}
	}
	
	/**
	 * Returns the DbxAccountManager for this application.
	 * @return
	 */
	public static DbxAccountManager getAccountManager()
	{
		return DbxAccountManager.getInstance(CalcTapeApp.getAppContext(), DROPBOX_APP_KEY, DROPBOX_APP_SECRET);
	}
	
	/**
	 * Moves all local files to dropbox.
	 * @param context
	 */
	private static void moveLocalFilesToDropbox(Context context)
	{
		try
		{
			CalcTapeUtil.logDebug("Upload local files to Dropbox files");
			DbxFileSystem dbxFS = DbxFileSystem.forAccount(getAccountManager().getLinkedAccount());
			
			// listFiles is not recursive, so the pad in the scratch folder is not listed. It is
			// uploaded separately below.
			File [] calcfiles = LocalFileHelper.getStorageLocation().listFiles(new FileFilter() {
				
				@Override
				public boolean accept(File pathname)
				{
					return pathname.getName().endsWith(".calc");
				}
			});
			
			// Upload the scratchpad
			File scratchpad = LocalFileHelper.getScratchPad();
			DbxPath scratchPath = CalcTapePath.getScratchPadPath().convertToDbxPath();
			if (scratchpad.exists() && !dbxFS.exists(scratchPath))
			{
				DbxFile syncfile = dbxFS.create(scratchPath);
				try {
					syncfile.writeFromExistingFile(scratchpad, false);
				} finally {
					syncfile.close();
				}
				// Each local file is deleted only after its upload calls return. An exception stops
				// the loop and leaves the remaining files local.
				scratchpad.delete();
			}
			
			// Iterate over files and upload them
			for (File f : calcfiles)
			{
				CalcTapeUtil.logDebug("Upload local file " + f.getName());
				// Uploads to the Dropbox root by name, e.g. local Budget.calc becomes
				// "/Budget.calc".
				DbxFile localSyncFile = dbxFS.create(new DbxPath(f.getName()));
				localSyncFile.writeFromExistingFile(f, false);
				localSyncFile.close();
				f.delete();
			}
		} catch (DbxException exD)
		{
			CalcTapeUtil.logError("DbxException: ", exD);
		} catch (IOException exIO)
		{
			CalcTapeUtil.logError("IOException: ", exIO);
		} catch (DbxAccountManager.MultipleAccountsException exMAE) {
			CalcTapeUtil.logError("MultipleAccountsException: ", exMAE);
		}
	}
	
	/**
	 * Returns the DbxFileSystem if it is set up.
	 * @return
	 */
	public static DbxFileSystem getFileSystem()
	{
		// Null when no account is linked or access is unauthorized. Callers in this class
		// dereference it directly, so they need a linked account.
		DbxFileSystem res = null;
		if (getAccountManager().hasLinkedAccount())
		{
			try {
				res = DbxFileSystem.forAccount(getAccountManager().getLinkedAccount());
			} catch (DbxException.Unauthorized e) {
				CalcTapeUtil.logError("Could not access Dropbox filesystem", e);
			}
		}
		
		return res;
	}
	
	/**
	 * Creates the scratchPad file, if needed.
	 */
	public static void createScratchPadIfNeeded()
	{
		try
		{
			// Any failure is logged and swallowed, and the caller carries on.
			if (!getFileSystem().exists(CalcTapePath.getScratchPadPath().convertToDbxPath()))
				DropBoxHelper.createScratchPad();
		}
		catch (Exception e)
		{
			CalcTapeUtil.logError("Could not create Dropbox file:",e);
		}
	}
	
	/**
	 * Creates the scratchpad file on dropbox.
	 */
	public static boolean createScratchPad() throws Exception
	{
		return createDocument(CalcTapePath.getScratchPadPath());
	}
	
	/**
	 * Creates the document on Dropbox if it is available
	 * @return
	 */
	public static boolean createDocument(CalcTapePath path) throws Exception
	{
		try
		{
		// The new pad uses the device locale's decimal and grouping separators in DEG mode.
		DecimalFormatSymbols format = new DecimalFormatSymbols();
		SFRCalcPad pad = 
				new SFRCalcPad(
						format.getDecimalSeparator(),
						format.getGroupingSeparator(), 
						SFRCalcMode.DEG);
		final DbxPath scratchpadPath = path.convertToDbxPath();
		final DbxFile scratchPadFile = getFileSystem().create(scratchpadPath);
		
		final FileOutputStream fos = scratchPadFile.getWriteStream();
		
		// The file is closed on both paths. A save failure is rethrown as a generic error, and the
		// outer catch turns it into the localized upload error.
		try {
			pad.save(fos, UUID.randomUUID().toString());
			scratchPadFile.close();
			
			return true;
		} catch (Exception e) {
			scratchPadFile.close();
			throw new Exception("Cannot create Document " + path);
		}
		}
		catch (Exception e)
		{
			CalcTapeUtil.logError("Could not create Dropbox file:",e);
			throw new Exception(CalcTapeApp.getAppContext().getString(R.string.dropbox_upload_error));
		}
	}
	
	/**
	 * Called, when an dropbox activity result is called.
	 * @param requestCode
	 * @param resultCode
	 */
	public static void onActivityResult(int requestCode, int resultCode, final Context context)
	{
		// 2 is the request code passed to startLink.
		if (requestCode == 2 /* DROPBOX SIGN IN CODE */)
		{
			if (resultCode == Activity.RESULT_OK)
			{
	            // Activate dropbox object and change Storage settings in Preferences
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
				pref.edit()
				.putString(context.getString(R.string.const_pref_storage_location), 
							String.valueOf(1)).commit();
				
				CalcTapeUtil.logDebug("Successfully signed-in to Dropbox.");

				// Ask user to move the files to dropbox as well.
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
				dialogBuilder.setTitle(R.string.info_dlg_title);
				dialogBuilder.setMessage(context.getString(R.string.dropbox_activated));
				// Files are moved only after the user confirms. Dismissing the dialog leaves them
				// local.
				dialogBuilder.setPositiveButton
				(R.string.ok, 
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						DropBoxHelper.moveLocalFilesToDropbox(context);
					}
				});
				
				dialogBuilder.create().show();
	        }
	        else
	        {
	           CalcTapeUtil.logDebug("Dropbox sign-in cancelled!");
	        }
		}
	}

	@Override
	public void onFileChange(DbxFile dbxFl)
	{
		try
		{
			DbxFileStatus status = dbxFl.getSyncStatus();
			DbxFileStatus statusNew = dbxFl.getNewerStatus();
			
			// A non-null newer status means a newer server version exists beside the cached one.
			if (statusNew != null)
			{
				if (statusNew.pending == DbxFileStatus.PendingOperation.DOWNLOAD)
				{
					this.synch_progress.show();
				}
			
			if (statusNew.pending == DbxFileStatus.PendingOperation.NONE)
					this.synch_progress.dismiss();
				
				// Once the newer version is cached, local edits are saved before update() switches
				// to it, and then the editor reloads. Updating first would let the save overwrite
				// the newer text.
				if (!status.isLatest && statusNew.isCached)
				{
					// Save whole changes ans just reopen
					this.editor.save();
					this.openFile.update();
					this.openInEditor();
					editor.onDocumentLoaded();
					this.loadPending = false;
				}
				
			}
			else
			{
				if (status.pending == DbxFileStatus.PendingOperation.DOWNLOAD)
					this.synch_progress.show();
				// Completes the deferred load from openDocument once nothing is pending and the
				// cached copy is the latest.
				if (status.pending == DbxFileStatus.PendingOperation.NONE && status.isCached && status.isLatest)
				{
					this.synch_progress.dismiss();
					
					if (this.loadPending)
					{
						this.openInEditor();
						editor.onDocumentLoaded();
						this.loadPending = false;
					}
				}
			}
			
		} 
		catch (Exception e)
		{
			// If the file was deleted before the download completed,
			// this is logged every time the dropbox is synched.
			CalcTapeUtil.logError("Could not get SyncStatus of DbxFile. File Might be deleted.", e);
		}
		
	}

	@SuppressWarnings("unused")
	private static void debugStatus(DbxFileStatus dbf)
	{
		if (dbf != null)
		{
			CalcTapeUtil.logError("Sync status isLatest: " +  dbf.isLatest);
			CalcTapeUtil.logError("Sync status isDownload: " +  (dbf.pending == DbxFileStatus.PendingOperation.DOWNLOAD));
			CalcTapeUtil.logError("Sync status isUpload: " +  (dbf.pending == DbxFileStatus.PendingOperation.UPLOAD));
			CalcTapeUtil.logError("Sync status isCached: " +  dbf.isCached);
		}
	}

	@Override
	public boolean exists(CalcTapePath path) throws Exception
	{
		// Requires a linked account; getFileSystem returns null otherwise.
		return getFileSystem().exists(path.convertToDbxPath());
	}

}
