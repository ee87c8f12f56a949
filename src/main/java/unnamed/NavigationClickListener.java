package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.navigation.NavigationView;

import de.welvelia.calctape.activities.main.CalcTapeActivity;

import java.util.Objects;

/**
 * One listener class serves several targets. type picks the branch and also the cast of target, so
 * a type paired with the wrong target throws ClassCastException.
 */
public final class NavigationClickListener extends BaseClickListener {

    public final byte type;

    public final KeyEvent.Callback target;

    public NavigationClickListener(KeyEvent.Callback target, byte type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                {
                    CalcTapeActivity calcTapeActivity = (CalcTapeActivity) this.target;
                    String str = CalcTapeActivity.priceCache;
                    calcTapeActivity.updateLabels();
                }
                return;

            default:
                {
                    NavigationView navigationView = (NavigationView) this.target;
                    // Only clicks on this navigation view act. The work is posted so it runs after
                    // the current event.
                    if (view == navigationView) {
                        AppStorage appstorage = navigationView.z;
                        Objects.requireNonNull(appstorage);
                        view.post(new LongPressRunnable2(appstorage, (byte) 17));
                    }
                    return;
                }
        }
    }

    @Override
    public void onDrawerClosed(View view) {
        switch (this.type) {
            case 1:
                {
                    NavigationView navigationView = (NavigationView) this.target;
                    // Runs only for type 1 when this navigation view is the closed drawer; the
                    // back callback is unregistered from the host view.
                    if (view == navigationView) {
                        AppStorage appstorage = navigationView.z;
                        BackInvokedHelper backinvokedhelper = (BackInvokedHelper)appstorage.backCallback;
                        if (backinvokedhelper != null) {
                            backinvokedhelper.unregister((FrameLayout)appstorage.hostView);
                        }
                        // t is reset and h re-run with the current size only when u is set and t
                        // is nonzero.
                        if (navigationView.u && navigationView.t != 0) {
                            navigationView.t = 0;
                            navigationView.h(navigationView.getWidth(), navigationView.getHeight());
                            break;
                        }
                    }
                    break;
                }

            default:
                break;
            }
    }
}
