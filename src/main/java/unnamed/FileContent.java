/*
 * Holds a byte array with an int mode and a compressed flag, each set once at construction.
 */
package unnamed;

public final class FileContent {
	public final byte[] data;
	public final int mode;
	public final boolean compressed;

	public FileContent(int mode, byte[] data, boolean compressed) {
		this.mode = mode;
		this.data = data;
		this.compressed = compressed;
	}
}
