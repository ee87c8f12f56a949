/*
 * Read-only iterator over either an IndexedList (kind 0) or an Object array (any other kind), with
 * position holding the next index; remove always throws.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class SequenceIterator implements Iterator {
	public int position;
	public final Object source;
	public final byte kind;
	public SequenceIterator(final Object source, final byte kind) {
		this.kind = kind;
		this.source = source;
	}
	@Override
	public final boolean hasNext() {
		final Object list = this.source;
		switch(kind) {
			case 0:
				return this.position < ((IndexedList)list).size();
			default:
				return this.position < ((Object[])list).length;
		}
	}
	@Override
	public final Object next() {
		final Object list = this.source;
		switch(kind) {
			case 0:
				if(hasNext()) {
					return ((IndexedList)list).get(this.position++);
				}
				throw new NoSuchElementException();
			default:
				try {
					// The index is advanced before the access; on overflow it is stepped back, so
					// position stays at the length and every later call throws
					// NoSuchElementException again.
					return ((Object[])list)[this.position++];
				}
				catch(ArrayIndexOutOfBoundsException ex) {
					this.position--;
					throw new NoSuchElementException(ex.getMessage());
				}
		}
	}
	@Override
	public final void remove() {
		switch(kind) {
			case 0:
				throw new UnsupportedOperationException("Operation is not supported for read-only collection");
			default:
				throw new UnsupportedOperationException("Operation is not supported for read-only collection");
		}
	}
}
