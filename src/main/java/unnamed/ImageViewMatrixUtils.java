/*
 * Subclass of DragCallback that adds no members of its own.
 */
package unnamed;

public final class ImageViewMatrixUtils extends DragCallback {
}
