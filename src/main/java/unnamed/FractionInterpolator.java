/*
 * Contract for an interpolation that can be switched off, maps a fraction and reports a duration.
 */
package unnamed;

public interface FractionInterpolator {

    public boolean isEnabled();

    public float getInterpolation(float fraction);

    public float getDuration();
}
