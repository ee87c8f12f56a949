/*
 * Float min/max pair with a helper that maps f to 1 - (f-f3)/(f2-f3).
 */
package unnamed;

public abstract class FloatSpan {
    public float min;
    public float max;

    public static float inverseLerp(float f, float f2, float f3) {
        return 1.0f - ((f - f3) / (f2 - f3));
    }
}
