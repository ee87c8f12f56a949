/*
 * Stores a ViewPager and implements PageChangeListener without declaring any methods of its own.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

public final class ViewPagerWrapper implements PageChangeListener {
    public final ViewPager viewPager;

    public ViewPagerWrapper (ViewPager viewPager){
        this.viewPager = viewPager;
    }
}
