/*
 * AbstractList base whose size() always delegates to computeSize(); subclasses also supply getItem
 * and AbstractList's get.
 */
package unnamed;

import java.util.AbstractList;
import java.util.List;

public abstract class IndexedList2 extends AbstractList implements List {
	public IndexedList2() {}

	public abstract int computeSize();

	public final int size() {
		return computeSize();
	}

	public abstract Object getItem(int i);

	public final Object remove(int index) {
		return getItem(index);
	}

	public IndexedList2(int i) {}
}
