/*
 * Function0 whose invoke calls reportFullyDrawn on the held activity and returns null as its
 * result.
 */
package unnamed;

import androidx.activity.ComponentActivity;

public final class FullyDrawnReporter implements Function0 {

    public final ComponentActivity activity;

    public FullyDrawnReporter(ComponentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int ignored = ComponentActivity.v;
        this.activity.reportFullyDrawn();
        return null;
    }
}
