package unnamed;

import androidx.viewpager.widget.ViewPager;

/**
 * The open custom key editor's adapter and pager, for the pages' listeners.
 */
public final class CustomKeyPages {
    public static TabPagerAdapter adapter;
    public static ViewPager pager;
}
