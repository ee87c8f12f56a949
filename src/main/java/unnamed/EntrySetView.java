/*
 * Set view over the entries of an ImmutableMapBase, built from an entry array and its count. Its
 * size is the given count, iteration and array copying go through e(), and i() returns an
 * EntryIterator over this view.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class EntrySetView extends ImmutableSetBase {
    public final transient ImmutableMapBase map;
    public final transient Object[] entries;
    public final transient int entryCount;

    public EntrySetView(final ImmutableMapBase map, final Object[] array, final int n) {
        this.map = map;
        this.entries = array;
        this.entryCount = n;
    }

    @Override
    public final int b(final Object[] array) {
        return this.e().b(array);
    }

    @Override
    public final boolean contains(final Object o) {
        if (o instanceof Map.Entry) {
            final Map.Entry entry = (Map.Entry)o;
            final Object key = entry.getKey();
            final Object value = entry.getValue();
            // Membership is checked by looking the key up in the map rather than by scanning the
            // array, so an entry whose value is null is never reported as contained.
            if (value != null && value.equals(this.map.get(key))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final d11 i() {
        return new EntryIterator(this);
    }

    @Override
    public final Iterator iterator() {
        return this.e().listIterator(0);
    }

    @Override
    public final int size() {
        return this.entryCount;
    }
}
