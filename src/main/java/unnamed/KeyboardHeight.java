package unnamed;

/**
 * A keyboard height in pixels and the orientation it was measured in.
 */
public final class KeyboardHeight {
    public int height;
    public int orientation;

    public KeyboardHeight(int height, int orientation) {
        this.height = height;
        this.orientation = orientation;
    }

    public int getHeight() {
        return height;
    }
}
