package unnamed;

/**
 * The document orders a user can choose, by the ordinal of the stored sort setting.
 */
public final class SortOrder {
    public static final SortOption ASCENDING = new SortOption((byte) 0);
    public static final SortOption DEFAULT = new SortOption((byte) 1);
    public static final SortOption DESCENDING = new SortOption((byte) 2);
    public static final SortOption MODIFIED = new SortOption((byte) 3);
}
