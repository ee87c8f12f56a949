/*
 * Builds a mutable ArrayList from varargs, returning an empty list when none are given, else
 * copying them through an ArrayView.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ListUtils
extends CollectionsBase {

    public static ArrayList newArrayList(Object ... elements) {
        if (elements.length == 0) {
            return new ArrayList();
        }
        return new ArrayList(new ArrayView(elements, true));
    }
}
