/*
 * Iterator base that keeps a byte marker for subclasses and refuses removal: remove() throws
 * UnsupportedOperationException whatever the marker.
 */
package unnamed;

import java.util.Iterator;

public abstract class ByteIterator implements Iterator {
	public final byte marker;

	public ByteIterator(byte marker) {
		this.marker = marker;
	}

	public final void remove() {
		switch(marker) {
			case 0: throw new UnsupportedOperationException();
			case 1: throw new UnsupportedOperationException();
			default: throw new UnsupportedOperationException();
		}
	}
}
