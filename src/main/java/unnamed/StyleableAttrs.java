/*
 * Holds two static arrays of attribute ids, one with two entries and one with seven.
 */
package unnamed;

public abstract class StyleableAttrs {
    public static final int[] pairAttrs = {
        2130969347,
        2130969854,
    };

    public static final int[] fullAttrs = {
        16842931,
        2130969362,
        2130969363,
        2130969364,
        2130969413,
        2130969423,
        2130969424,
    };
}
