package unnamed;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Per-widget snapshot of bounds and attributes used while animating, ordered by z. After
 * setupRelativeTo, x and y hold a radius and an angle instead of a position.
 */
public final class MotionState implements Comparable {
    public static final String[] ATTRIBUTE_NAMES = {"position", "x", "y", "width", "height", "pathRotate"};
    public ConditionState easing;
    public WidgetState pathCurve;
    public float z;
    public float x;
    public float y;
    public float width;
    public float height;
    public float pathRotation;
    public int mode;
    public float alpha;
    public float elevation;
    public int startIndex;
    public int endIndex;
    public LinkedHashMap customAttributes;
    public int flags;
    public double[] values;
    public double[] deltas;

    public MotionState() {
        mode = 0;
        alpha = Float.NaN;
        startIndex = -1;
        endIndex = -1;
        // NaN makes setupRelativeTo derive the angle from the two centers instead of using a fixed
        // rotation.
        pathRotation = Float.NaN;
        pathCurve = null;
        customAttributes = new LinkedHashMap<>();
        flags = 0;
        // Both arrays have 18 slots.
        values = new double[18];
        deltas = new double[18];
    }

    public static boolean floatsDiffer(float a, float b) {
        // Two NaNs count as equal, and NaN against a number counts as different. Otherwise the
        // tolerance is 1e-6, so 1.0f and 1.0000005f do not differ.
        if (Float.isNaN(a) || Float.isNaN(b)) return Float.isNaN(a) != Float.isNaN(b);
        return Math.abs(a - b) > 1.0E-6f;
    }

    /**
     * Computes an [x, y] point by interpolating across the given bounds.
     *
     * @param p Progress used for the x coordinate.
     * @param angle Progress used for the y coordinate.
     * @param result Output coordinates.
     * @param attributeTypes Attribute types of the spline values.
     * @param splineValues Spline values.
     * @param splineSlopes Spline slopes.
     */
    public static void computeLinearPath(float p, float angle, float[] result, int[] attributeTypes,
                                         double[] splineValues, double[] splineSlopes) {
        float x = 0, y = 0, w = 0, h = 0;
        // Types 1 to 4 set x, y, width and height; other types are ignored and unset values stay
        // 0. attributeTypes must not be longer than splineValues or splineSlopes.
        for (int i = 0; i < attributeTypes.length; i++) {
            float value = (float) splineValues[i];
            double slope = splineSlopes[i];
            switch (attributeTypes[i]) {
                case 1:
                    x = value;
                    break;
                case 2:
                    y = value;
                    break;
                case 3:
                    w = value;
                    break;
                case 4:
                    h = value;
                    break;
            }
        }
        float pointerDistance = 0f;
        // With pointerDistance 0 the start is exactly (x, y).
        float startOrbitX = x - pointerDistance * w / 2;
        float startOrbitY = y - pointerDistance * h / 2;
        // This reduces to x + w * p, so x = 10, w = 20 and p = 0.5 give 20. The y coordinate works
        // the same way, using angle as its progress.
        result[0] = (w * 1.0f + startOrbitX) * p + (1.0f - p) * startOrbitX + 0.0f;
        result[1] = (h * 1.0f + startOrbitY) * angle + (1.0f - angle) * startOrbitY + 0.0f;
    }

    /**
     * Stores some of relevant properties from the given constraint.
     */
    public final void loadConstraint(androidx.constraintlayout.widget.c constraint) {
        easing = ConditionState.fromName(constraint.d.easingName);
        ConstraintProperties properties = constraint.d;
        startIndex = properties.startIndex;
        endIndex = properties.endIndex;
        alpha = properties.alpha;
        mode = properties.mode;
        pathRotation = constraint.e.pathRotation;
        // Null attributes and those whose type ordinal is 4, 5 or 7 are left out. The rest keep
        // the constraint's key order and replace any entry of the same name.
        for (String name : (Set<String>) constraint.g.keySet()) {
            CustomAttribute attribute = (CustomAttribute) constraint.g.get(name);
            if (attribute != null) {
                switch (AttributeTypes.ordinalOf(attribute.type)) {
                    case 4:
                    case 5:
                    case 7:
                        continue;
                }
                customAttributes.put(name, attribute);
            }
        }
    }

    /**
     * Computes the [x, y] center of the current bounds, placed around the related state's
     * position when one is set.
     *
     * @param p The time passed to the related state.
     * @param attributeTypes Attribute types of the spline values.
     * @param splineValues Spline values overriding the stored bounds.
     * @param result Output coordinates.
     * @param offset Index in the output where the coordinates start.
     */
    public final void getPathPoint(double p, int[] attributeTypes, double[] splineValues,
                                   float[] result, int offset) {
        float x = this.x, y = this.y, w = this.width, h = this.height;
        // Spline values override the stored bounds only for types 1 to 4.
        for (int i = 0; i < attributeTypes.length; i++) {
            float value = (float) splineValues[i];
            switch (attributeTypes[i]) {
                case 1:
                    x = value;
                    break;
                case 2:
                    y = value;
                    break;
                case 3:
                    w = value;
                    break;
                case 4:
                    h = value;
                    break;
            }
        }
        WidgetState path = this.pathCurve;
        if (path != null) {
            float[] position = new float[2];
            path.getPosition(p, position, new float[2]);
            float dx = position[0];
            float dy = position[1];
            // x and y hold a radius and an angle around the related position
            double radius = x;
            double angle = y;
            // Angle 0 points straight up, since screen y grows downward, and the angle grows
            // clockwise. With radius 10, angle 0, related position (100, 100) and w = h = 20, the
            // top-left is (90, 80) and the center is (100, 90).
            x = (float) (Math.sin(angle) * radius + dx - w / 2);
            y = (float) (dy - Math.cos(angle) * radius - h / 2);
        }
        // The output is always the center, not the top-left corner.
        result[offset] = x + (w / 2) + 0;
        result[offset + 1] = y + (h / 2) + 0;
    }

    /**
     * The natural order of a MotionState is by its Z-index.
     */
    @Override
    public final int compareTo(Object object) {
        MotionState other = (MotionState) object;
        // Float.compare sorts NaN after every number and -0 before 0. A non-MotionState argument
        // throws ClassCastException.
        return Float.compare(z, other.z);
    }

    /**
     * Stores the bounds.
     */
    public final void setBounds(float parentWidth, float parentHeight, float width, float height) {
        // The first two arguments are stored as the position x and y, despite their names.
        x = parentWidth;
        y = parentHeight;
        this.width = width;
        this.height = height;
    }

    /**
     * Stores the position relative to the given states as a radius and an angle.
     */
    public final void setupRelativeTo(WidgetState relativeToController, MotionState motionController) {
        // Offset from the other state's center to this one; both must already hold their bounds.
        double tempx = x + (width / 2) - motionController.x - (motionController.width / 2);
        double tempy = y + (height / 2) - motionController.y - (motionController.height / 2);

        pathCurve = relativeToController;
        // This overwrites x and y, so a second call would work on the radius and angle, not the
        // bounds.
        x = (float) Math.hypot(tempy, tempx);
        if (Float.isNaN(pathRotation)) {
            // Adding PI / 2 matches the sin and -cos in getPathPoint, so the center round-trips to
            // the same offset.
            y = (float) (Math.atan2(tempy, tempx) + (Math.PI / 2));
        } else {
            // A set pathRotation, in degrees, replaces the derived angle while the radius is kept.
            y = (float) Math.toRadians(pathRotation);
        }
    }

    /** Creates an instance whose fields keep their default values. */
    public MotionState(int ignored) {}
}
