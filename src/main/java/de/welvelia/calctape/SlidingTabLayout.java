/*
 * Shows one tappable title per ViewPager page in a horizontally scrolling row and keeps the
 * strip's selected position and offset in step with the pager. setViewPager builds the titles from
 * the adapter and registers this view as the pager's page listener. The three listener callbacks
 * update the strip first and then pass each event on to the single optional outer listener.
 * selectTab maps a title view back to its page index.
 */
package de.welvelia.calctape;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import unnamed.KeyboardHelper;
import unnamed.SlidingTabStrip;
import unnamed.TabClickListener;

/**
 * A row of tab titles over a ViewPager, one per page; the strip under them marks the current page
 * and follows a swipe. A tap on a title shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Its children are the titles in page order, so a child index is a page index.
     */
    public final SlidingTabStrip tabStrip;
    public ViewPager viewPager;
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Read only while setViewPager builds titles, so it must be set before that call.
     */
    public boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip is at least as wide as this view, which lets evenly weighted titles fill it.
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old titles go even when the new pager is null.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        // Removing first keeps repeated calls with the same pager from registering this view
        // twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        // The pager must already have an adapter; getCount is called on it directly.
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = KeyboardHelper.dpToPixels(12, getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setPadding(padding, padding, padding, padding);
            title.setAllCaps(true);
            title.setOnClickListener(new TabClickListener(this, (byte) 0));
            // Width 0 with weight 1 shares the row equally among the titles.
            LinearLayout.LayoutParams lp = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tabStrip.addView(title, lp);
        }
        // Marks the pager's current title and informs the outer listener once at set-up.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Position is the left page and the offset the fraction toward the next, e.g. halfway from
        // page 1 to 2 gives 1 and 0.5.
        tabStrip.selectedPosition = position;
        tabStrip.selectionOffset = positionOffset;
        tabStrip.invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        tabStrip.selectedPosition = position;
        tabStrip.selectionOffset = 0f;
        tabStrip.invalidate();
        // Exactly the title at position is selected; an out-of-range position selects none.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Shows the page of a tapped title.
     */
    public void selectTab(View title) {
        // A view that isn't a title gives -1 and is ignored.
        int index = tabStrip.indexOfChild(title);
        if (index >= 0 && viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }
}
