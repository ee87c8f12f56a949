/*
 * EdgeBase subclass over a list that prints itself as Edge.
 */
package unnamed;

import java.util.List;

public final class Edge extends EdgeBase {
    public Edge(List list) {
        super(list);
    }

    @Override
    public final String toString() {
        return "Edge";
    }
}
