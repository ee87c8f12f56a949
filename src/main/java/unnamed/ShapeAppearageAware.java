/*
 * Contract for objects that take a ShapeModel as their shape appearance.
 */
package unnamed;

public abstract interface ShapeAppearageAware
{

    public abstract void setShapeAppearanceModel(ShapeModel shapeAppearanceModel);
}
