package unnamed;

/**
 * Width and height of an SVG viewBox.
 */
public final class SvgSize {
    public final float width;
    public final float height;

    public SvgSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
