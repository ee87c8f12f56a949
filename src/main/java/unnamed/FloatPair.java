/*
 * Immutable scale and offset pair. In the int constructor, a set bit 0 gives scale 0 and a clear
 * bit gives scale 1, with offset always 0, so DEFAULT is (0, 0).
 */
package unnamed;

public final class FloatPair {
    public static final FloatPair DEFAULT;
    public final float scale;
    public final float offset;

    public FloatPair(float scale, float offset) {
        this.scale = scale;
        this.offset = offset;
    }

    public FloatPair(int i) {
      this((i & 1) != 0 ? 0.0F : 1.0F, 0.0F);
   }
    static {
        DEFAULT = new FloatPair(3);
    }
}
