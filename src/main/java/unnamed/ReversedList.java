/*
 * A reversed view that keeps a reference to another FixedList. Index i maps to size-1-i in the
 * backing list, and size and contains delegate directly.
 */
package unnamed;

public final class ReversedList extends FixedList
{
    public final transient FixedList original;

    public ReversedList(FixedList original)
    {
        this.original = original;
    }

    @Override
    public final FixedList getOriginal()
    {
        return original;
    }

    @Override
    public final boolean contains(Object element)
    {
        return original.contains(element);
    }

    @Override
    public final FixedList subList(int fromIndex, int toIndex)
    {
        AppSettings.checkRange(fromIndex, toIndex, size());
        // The range [from,to) maps to [size-to, size-from). For example, size 5 with subList(1,3)
        // reads original.subList(2,4).
        return original.subList(size() - toIndex, size() - fromIndex).getOriginal();
    }

    @Override
    public final Object get(int index)
    {
        AppSettings.checkIndex(index, size());
        return original.get(size() - 1 - index);
    }

    @Override
    public final int indexOf(Object element)
    {
        // The first match in reverse order is the last match in the original. For [a,b,a],
        // indexOf(a) finds 2 in the original and returns 0.
        int index = original.lastIndexOf(element);
        return index >= 0 ? size() - 1 - index : -1;
    }

    @Override
    public final int lastIndexOf(Object element)
    {
        int index = original.indexOf(element);
        return index >= 0 ? size() - 1 - index : -1;
    }

    @Override
    public final int size()
    {
        return original.size();
    }
}
