package unnamed;

/**
 * Holds a single mutable object.
 */
public final class TagHolder extends CommonUtils
{
	/** The held object. Can be any type. */
	public Object tag;
}
