/*
 * Wraps an insertion-ordered LinkedHashMap created empty in the constructor.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class LinkedMapHolder
extends StringMapBase {

    public final LinkedHashMap map;

    public LinkedMapHolder() {
        this.map = new LinkedHashMap();
    }
}
