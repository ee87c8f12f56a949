/*
 * Declares a final AbstractBase subclass that adds no members.
 */
package unnamed;

public final class PlainExtension extends AbstractBase {}
