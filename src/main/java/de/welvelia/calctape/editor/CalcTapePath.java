package de.welvelia.calctape.editor;

import com.dropbox.sync.android.DbxPath;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * This class handles paths in CalcTape application. This enables to handle any
 * source (Dropbox or Storage) by a unique path, that is saved in the preferences file.
 * 
 *
 */
public class CalcTapePath
{
	
	/** The file name of the scratchPad document. */
	public static final String SCRATCH_PAD_NAME   = "ScratchPad.calc";
	/** A constant Folder path to the scratchPads folder */
	public static final String SCRATCH_PAD_FOLDER = "/scratch";
	/** a constant path to the scratchPad document. */
	public static final String SCRATCH_PAD_PATH   = SCRATCH_PAD_FOLDER + "/" + SCRATCH_PAD_NAME;

	/**
	 * Always starts with "/" or "file:/" after construction, e.g. "ScratchPad.calc" becomes
	 * "/ScratchPad.calc". The equality checks against SCRATCH_PAD_PATH rely on this. A null
	 * argument throws NullPointerException.
	 */
	private final String path;
	
	/**
	 * Creates a new path.
	 * @param path
	 */
	public CalcTapePath(String path)
	{
		// Make sure, that it starts with a slash since we're working with absolute paths.
		this.path = !path.startsWith("/") && !path.startsWith("file:/") ? "/" + path : path;
	}
	
	/**
	 * Returns the path string.
	 * @return
	 */
	public String getPath()
	{
		return path;
	}
	
	/**
	 * Returns the ScratchPad path of the application.
	 * @return
	 */
	public static CalcTapePath getScratchPadPath()
	{
		return new CalcTapePath(SCRATCH_PAD_PATH);
	}
	
	/**
	 * Returns the ScratchPad folder.
	 * @return
	 */
	public static CalcTapePath getScratchPadFolder()
	{
		return new CalcTapePath(SCRATCH_PAD_FOLDER);
	}
	
	/**
	 * Converts this Path to a Dropbox ApiPath
	 * @return
	 */
	public DbxPath convertToDbxPath()
	{
		return new DbxPath(path);
	}
	
	/**
	 * Converts this CalcTapePath to a java File.
	 * This will only work, if it is no DBX-path.
	 * @return
	 * @throws IOException
	 * @throws URISyntaxException 
	 */
	public File convertToLocalFile() throws IOException, URISyntaxException
	{
		File f = null;
		File appDir = LocalFileHelper.getStorageLocation();
		if (path.startsWith("file:"))
		{
			// "file:" paths are full URIs and do not depend on the storage location.
			f = new File(new URI(path));
		}
		else
		{
			if (this.isScratchPad())
			{
				File scratchFolder = new File(appDir + CalcTapePath.SCRATCH_PAD_FOLDER);
				// Creates the scratch folder so the pad file inside it can be written. The result
				// is not checked.
				scratchFolder.mkdirs();
			}
			
			// The leading slash is resolved under appDir, e.g. "/scratch/ScratchPad.calc" becomes
			// appDir/scratch/ScratchPad.calc.
			f = new File(appDir, path);
		}
		
		return f;
	}
	
	/**
	 * Creates a new CalcTapePath from a DbxPath.
	 * @param path
	 * @return
	 */
	public static CalcTapePath fromDbxPath(DbxPath path)
	{
		return new CalcTapePath(path.toString());
	}
	
	/**
	 * Returns this path as a filename without the extension.
	 * @return
	 */
	public String getFileNameWithoutExtension()
	{
		String res;
		if (this.path.equals(CalcTapePath.SCRATCH_PAD_PATH))
		{
			// Yields "ScratchPad".
			res = CalcTapePath.SCRATCH_PAD_NAME.substring(0, CalcTapePath.SCRATCH_PAD_NAME.indexOf(".calc"));
		}
		else
		{
			int pos = this.path.lastIndexOf('/');
			res = this.path.substring(pos + 1);
			// The name must contain ".calc". Otherwise indexOf returns -1 and substring throws.
			// "/docs/Budget.calc" gives "Budget".
			res = res.substring(0, res.indexOf(".calc"));
		}
		return res;
		
	}
	
	/**
	 * Returns this path as a filename with the extension.
	 * @return
	 */
	public String getFileNameWithExtension()
	{
		String res;
		if (this.path.equals(CalcTapePath.SCRATCH_PAD_PATH))
		{
			res = CalcTapePath.SCRATCH_PAD_NAME;
		}
		else
		{
			int pos = this.path.lastIndexOf('/');
			res = this.path.substring(pos + 1);
			 
		}
		return res;
	}
	
	/**
	 * Returns true, if this path represents a local document path.
	 * @return
	 */
	public boolean isFileURI()
	{
		return this.path.startsWith("file:");
	}
	
	/**
	 * Returns true, if this path represents a ScratchPad document.
	 * @return
	 */
	public boolean isScratchPad()
	{
		return this.path.equals(SCRATCH_PAD_PATH);
	}
	
	/**
	 * This method returns the string representation of the path.
	 * In most cases, this is exactly the same as {@link CalcTapePath#getPath()}.
	 */
	@Override
	public String toString()
	{
		return path;
	}
}
