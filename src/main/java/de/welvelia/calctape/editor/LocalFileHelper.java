/*
 * Keeps documents in the device file system and also holds static helpers for storage locations,
 * copying and sharing. An instance tracks the open document: openDocument reads a file into the
 * Editor and records its path, and saveDocument writes the Editor content back to that path.
 * createNewDocument saves a freshly built SFRCalcPad and then opens it through the Editor.
 * syncSDcardFromInternalMemory moves .calc files from internal memory to the SD card when the
 * phone-memory preference is set and external storage is mounted.
 */
package de.welvelia.calctape.editor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.jni.SFRCalcMode;
import de.welvelia.calctape.jni.SFRCalcPad;
import de.welvelia.calctape.util.CalcTapeUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.text.DecimalFormatSymbols;
import java.util.UUID;

public class LocalFileHelper implements IFileSystemHelper {

	private final Editor editor;
	/**
	 * This stays null until an openDocument call completes, and saveDocument needs it set.
	 */
	private CalcTapePath currentDocumentPath;

	public LocalFileHelper(Editor editor) {
		this.editor = editor;
		CalcTapeUtil.logDebug("Creating LocalFileHelper object.");
	}

	@Override
	public void openDocument(CalcTapePath path) throws IOException, URISyntaxException {
		File file = path.convertToLocalFile();
		CalcTapeUtil.logDebug("LocalFileHelper: Open file " + path + " ("+ file.getAbsolutePath() +" )");
		// A missing file falls back to the scratch pad. When the scratch pad itself is missing it
		// is created first, so the recursive call finds the file and does not recurse again.
		if (!file.exists()) {
			CalcTapeUtil.logDebug("Cannot open file " + path + " --> Opening ScratchPad");
			if ( path.isScratchPad()){
				createScratchPad();
			}
			openDocument( CalcTapePath.getScratchPadPath());
		} else {
			File fileToOpen = path.convertToLocalFile();
			InputStream fos = new BufferedInputStream(new FileInputStream(
					fileToOpen));
			// The editor is loaded before the path is recorded, so if openFile throws,
			// currentDocumentPath keeps its previous value.
			editor.openFile(path.getFileNameWithoutExtension(), fos);
			fos.close();
			editor.onDocumentLoaded();
			currentDocumentPath = path;
		}
	}

	@Override
	public void saveDocument() throws FileNotFoundException, URISyntaxException, IOException {
		FileOutputStream fos = new FileOutputStream(currentDocumentPath.convertToLocalFile());
		editor.saveInternal(fos);
		fos.close();
	}

	@Override
	public void createNewDocument(CalcTapePath path) throws Exception {
		// An existing file is never overwritten; the thrown exception carries the localized
		// err_new_document_exists text as its message.
		if ( path.convertToLocalFile().exists()){
			throw new Exception(CalcTapeApp.getAppContext().getString(R.string.err_new_document_exists));
		}
		
		createDocument(path);
		editor.open(path);
	}

	@Override
	public CalcTapePath getCurrentDocumentPath() {
		return currentDocumentPath;
	}

	public static void shareFile(File f, Context c) {
		// get text of file
		DecimalFormatSymbols format = new DecimalFormatSymbols();
		// The file is loaded into a separate pad only to get its plain text as the mail body. On
		// FileNotFoundException the body comes from the unloaded pad.
		SFRCalcPad pad = new SFRCalcPad(format.getDecimalSeparator(),
				format.getGroupingSeparator(), SFRCalcMode.DEG);
		try {
			InputStream in = new FileInputStream(f);
			pad.load(in, f.getName());
		} catch (FileNotFoundException e) {
			CalcTapeUtil.logError("Cannot share document", e);
		}
		String body = pad.getText();

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		// content scheme needs to match android:authorities
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri
				.parse("content://de.welvelia.calctape.mailattach.provider"
						+ f.getAbsolutePath()));
		emailIntent
				.putExtra(
						android.content.Intent.EXTRA_SUBJECT,
						CalcTapeApp.getAppContext().getResources()
								.getString(R.string.email_subject));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		c.startActivity(Intent.createChooser(
				emailIntent,
				c.getResources().getString(R.string.choose_mail_program)));
	}

	/**
	 * With storage mounted, this uses a CalcTape folder on external storage and creates it with a
	 * single-level mkdir. Otherwise it returns the internal CalcTape folder without creating it.
	 */
	public static File getStorageLocation() throws IOException {
		File appDir;
		
		if (!externalStorageMounted()) {
			appDir = getInternalStorageLocation();
		} else {
			File externalRootDir = Environment.getExternalStorageDirectory();
			appDir = new File(externalRootDir, "CalcTape");
			appDir.mkdir();
		}
		return appDir;
	}

	private static File getInternalStorageLocation() throws IOException {
		File internalAppDir = CalcTapeApp.getAppContext().getFilesDir();
		return new File(internalAppDir, "CalcTape");
	}
	
	public static File getTempFolder() throws IOException{
       File tmpFolder = new File(CalcTapeApp.getAppContext().getFilesDir(), "tmp");
       tmpFolder.mkdirs();
       return tmpFolder;
	}
	
	/**
	 * Only direct entries are deleted; an entry whose delete fails, such as a non-empty subfolder,
	 * is logged and skipped.
	 */
	public static void clearTmpFolder() throws IOException{
		for ( File f : getTempFolder().listFiles()){
			if (!f.delete()){
				CalcTapeUtil.logError("Could not delete temporay file " + f.getName());
			}
		}
	}

	public static boolean externalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}
	
	private static File getInternalScratchPadLocation() throws IOException {
		File scratchDir = new File(getInternalStorageLocation(), "scratch");
		return new File(scratchDir, "ScratchPad.calc");
	}
	
	public static void copyfile(File from, File to) throws FileNotFoundException, IOException {
		//ensure unique file name....
		int i = 0;
		while (to.exists()){
			to = new File(to.getAbsolutePath().replace(".calc", "") + "("+ CalcTapeApp.getAppContext().getString(R.string.conflicted_copy, ++i) +").calc");
		}
		InputStream in = new FileInputStream(from);
	    OutputStream out = new FileOutputStream(to);
	    copyInputToOutputStream(in,out);
	    in.close();
	    out.close();
	}
	
	/**
	 * Copies in 1 KB chunks until read returns no bytes; the streams are neither flushed nor
	 * closed here, so the caller owns them.
	 */
	public static void copyInputToOutputStream(InputStream in, OutputStream out ) throws IOException {
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0){
	        out.write(buf, 0, len);
	    }
	}

	/**
	 * Creates the scratch folder one level deep as a side effect, but not the file itself.
	 */
	public static File getScratchPad() throws IOException {								  
		File appDir = getStorageLocation();
		File scratchFolder = new File(appDir, "scratch");
	    scratchFolder.mkdir();
	    File scratchFile = new File(scratchFolder, "ScratchPad.calc");
	    return scratchFile;
	}

	public static void createScratchPad() throws IOException, URISyntaxException {
		createDocument(CalcTapePath.getScratchPadPath());
	}
	
	/**
	 * Writes a new pad using the default locale's decimal and grouping separators and degree mode,
	 * tagged with a random UUID string. An existing file at the path is overwritten.
	 */
	public static void createDocument(CalcTapePath path) throws IOException, URISyntaxException {
	    CalcTapeUtil.logDebug("Creating " + path);

	    DecimalFormatSymbols format = new DecimalFormatSymbols();
	    SFRCalcPad pad = new SFRCalcPad(format.getDecimalSeparator(),
	    		format.getGroupingSeparator(), SFRCalcMode.DEG);

		File file = path.convertToLocalFile();
	    pad.save(new FileOutputStream(file), UUID.randomUUID().toString());
	}
	
	@Override
	public void closeDocument(){
	}

	@Override
	public boolean exists(CalcTapePath filename) throws Exception {
		return filename.convertToLocalFile().exists();
	}

	
	public static void syncSDcardFromInternalMemory()  {
		
		boolean phoneMemoryInUse;
		// get user preferences
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CalcTapeApp.getAppContext());
		// A stored value of "0", which is also the default, means phone memory is chosen.
		phoneMemoryInUse = 0 == Integer.parseInt(pref.getString(CalcTapeApp.getAppContext().getString(R.string.const_pref_storage_location), "0"));

		if (externalStorageMounted() && phoneMemoryInUse) {
			CalcTapeUtil.logDebug("Synchronizing SDcard memory from internal phone memory");
			File internalAppDir = CalcTapeApp.getAppContext().getFilesDir();
			
			File appDir = new File(internalAppDir, "CalcTape");
			// listFiles returns null when the folder is missing, which is why it is checked before
			// the loop.
			final File[] calcfiles = appDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File f) {
					return f.getName().endsWith(".calc");
				}
            });
			
			try {
				// The scratch pad moves to the scratch pad path, under a conflict name if that
				// path is taken. The internal copy is deleted only after copyfile returns.
				File scratchFile = getInternalScratchPadLocation();
				if ( scratchFile.exists()){
					copyfile(scratchFile, CalcTapePath.getScratchPadPath().convertToLocalFile());
					
					CalcTapeUtil.logDebug("Moving file " + scratchFile.getAbsolutePath() +" to " + CalcTapePath.getScratchPadPath().convertToLocalFile().getAbsolutePath());
					if ( !scratchFile.delete()){
						CalcTapeUtil.logError("Cannot delete Scratchpad.calc from internal phone.");
					}
				}
			} catch ( Exception e){
				CalcTapeUtil.logError("Cannot move Scratchpad.calc from internal phone memory to SD card.", e);
			}
			
			if ( calcfiles != null){
				for ( File calcFile : calcfiles){
					try {
						// The target is built from the bare file name. Each file's failure is
						// logged and the loop goes on with the next file.
						CalcTapePath target = new CalcTapePath(calcFile.getName());
						copyfile(calcFile, target.convertToLocalFile());
						
						CalcTapeUtil.logDebug("Moving file " + calcFile.getAbsolutePath() +" to " + target.convertToLocalFile().getAbsolutePath());
						if ( !calcFile.delete()){
							CalcTapeUtil.logError("Cannot delete " + calcFile.getAbsolutePath() + " from internal phone.");
						}
					} catch ( Exception e){
						CalcTapeUtil.logError("Cannot " + calcFile.getName() + " from internal phone memory to SD card.", e);
					}
				}
			}
		}
	}
}
