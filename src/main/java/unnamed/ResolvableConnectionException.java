package unnamed;

import com.google.android.gms.common.ConnectionResult;

/**
 * Exception wrapping a {@link ConnectionResult} that carries a resolution.
 */
public final class ResolvableConnectionException extends Exception {
    public final ConnectionResult connectionResult;

    /**
     * @param connectionResult the connection result containing a resolution.
     */
    public ResolvableConnectionException(ConnectionResult connectionResult) {
        // checkCondition fails unless d is nonzero and e is non-null. A null connectionResult
        // throws NullPointerException before the check runs.
        ViewUtils.checkCondition("ResolvableConnectionException can only be created with a connection result containing a resolution.", (boolean) (connectionResult.d != 0 && connectionResult.e != null));
        this.connectionResult = connectionResult;
    }
}
