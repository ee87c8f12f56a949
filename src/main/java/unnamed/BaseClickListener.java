package unnamed;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Click and drawer listener with empty defaults; subclasses override what they handle.
 */
public abstract class BaseClickListener implements View.OnClickListener, DrawerLayout.DrawerListener {
    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
