package de.welvelia.calctape.editor;

/**
 * This interface provides methods needed to load and save documents of the different types
 * in the different locations of the file system.
 */
public interface IFileSystemHelper {
	/**
	 * Open document from the current file system (i.e. local file, from Dropbox, ...)
	 * @param filename the full path including filename to load the document from
	 */
	public abstract void openDocument( CalcTapePath filename) throws Exception;
	/**
	 * Create new document on current file system
	 * @param filename the full path including filename of the new document
	 */
	public abstract void createNewDocument( CalcTapePath filename) throws Exception;
	/**
	 * Saves editor content to current file system document
	 */
	public abstract void saveDocument() throws Exception;
	/**
	 * Get current path and filename
	 * @return CalcTapePath object or null if there is no current document
	 */
	public abstract CalcTapePath getCurrentDocumentPath();
	/** 
	 * Close currently open document
	 */
	public abstract void closeDocument();
	/**
	 * Checks current file system whether document exists.
	 * @param filename
	 * @return true if file exists, false otherwise or Exception on error
	 */
	public abstract boolean exists( CalcTapePath filename) throws Exception;
}
