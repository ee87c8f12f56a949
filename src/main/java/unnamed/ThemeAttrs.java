/*
 * One-element attribute id array, created once when the class loads.
 */
package unnamed;

public abstract class ThemeAttrs {
    public static final int[] attrs;

    static {
        attrs = new int[]{2130969072};
    }
}
