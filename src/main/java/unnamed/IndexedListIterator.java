/*
 * Read-only ListIterator over a ReadOnlyList whose cursor sits between elements. next() reads at
 * the cursor and then advances, previous() steps back and then reads, and set and add always
 * throw.
 */
package unnamed;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class IndexedListIterator extends ByteIterator implements ListIterator {
	public final ReadOnlyList list;
	public final int size;
	public int cursor;

	public final Object getElement(int index) {
		return list.get(index);
	}

	/**
	 * The start index may range from 0 to size inclusive, so size 3 allows 0 to 3, and 3 starts at
	 * the end with hasNext false.
	 */
	public IndexedListIterator(ReadOnlyList list_, int index) {
		super((byte) 1);
		int size_ = list_.size();
		if(index >= 0 && index <= size_) {
			// The size is read only once, here, so hasNext ignores later changes to the list's
			// size.
			this.size = size_;
			this.cursor = index;
			this.list = list_;
		} else {
			ThrowHelper.throwIndexOutOfBounds(AppSettings.checkIndex(index, size_, "index"));
			throw null;
		}
	}

	public boolean hasNext() {
		return cursor < size;
	}

	public Object next() {
		if(hasNext()) return getElement(cursor++);
		throw new NoSuchElementException();
	}

	public boolean hasPrevious() {
		return cursor > 0;
	}

	public Object previous() {
		if(hasPrevious()) return getElement(--cursor);
		else throw new NoSuchElementException();
	}

	public int nextIndex() {
		return cursor;
	}

	public int previousIndex() {
		return cursor - 1;
	}

	public void set(Object e) {
		throw new UnsupportedOperationException();
	}

	public void add(Object e) {
		throw new UnsupportedOperationException();
	}
}
