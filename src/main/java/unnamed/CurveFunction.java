/*
 * Forwards value and derivative lookups to the CurveMath in curve, which must be assigned before
 * either call.
 */
package unnamed;

public final class CurveFunction extends ConditionState {
    public CurveMath curve;

    public CurveFunction(byte b) {
        super(b);
    }

    @Override // unnamed.ConditionState
    public final double valueAt(double d) {
        return this.curve.valueAt(d);
    }

    @Override // unnamed.ConditionState
    public final double derivativeAt(double d) {
        return this.curve.derivativeAt(d);
    }
}
