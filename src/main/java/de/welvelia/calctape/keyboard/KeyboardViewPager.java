package de.welvelia.calctape.keyboard;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import unnamed.AppLog;

/**
 * ViewPager with custom scroller.
 */
public class KeyboardViewPager extends ViewPager {
    /**
     * Read only when a pager is constructed, so changing it affects only pagers created
     * afterwards.
     */
    public static boolean transformEnabled = true;
    protected int pageOffset = 0;
    private boolean smoothScroll = true;

    public KeyboardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();

        // install the wrapping page change listener
        setOnPageChangeListener(null);
    }

    public KeyboardViewPager(Context context) {
        super(context);
        initScroller();

        // install the wrapping page change listener
        setOnPageChangeListener(null);
    }

    /**
     * Sets the page transformer and the custom scroller object if enabled.
     */
    private void initScroller() {
        if (transformEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setPageTransformer(true, new KeyboardPageTransformer(this));

            PagerScroller scroller = new PagerScroller(this, getContext());
            try {
                // Replaces ViewPager's private scroller by reflection. On any of these failures
                // the error is logged and the default scroller stays in place.
                Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                scrollerField.set(this, scroller);
            } catch (NoSuchFieldException e) {
                AppLog.error("setScroller() failed", e);
            } catch (IllegalArgumentException e) {
                AppLog.error("setScroller() failed", e);
            } catch (IllegalAccessException e) {
                AppLog.error("setScroller() failed", e);
            }

        }
    }

    /**
     * @return The current page index
     */
    public final int getVirtualPosition() {
        int currentItem = getCurrentItem();

        if (getAdapter() != null) {
            // Maps the adapter index back to a page. With 5 pages and pageOffset 0, adapter item 4
            // gives (4 + 1) % 5 = 0. Without an adapter the raw item is returned.
            currentItem = (currentItem + (pageOffset + 1)) % getPageCount();
        }

        return currentItem;
    }

    /**
     * Sets the current page.
     * @param virtualPosition new page index
     */
    public final void setVirtualPosition(final int virtualPosition) {
        int position = virtualPosition;

        if (getAdapter() != null) {
            position = position - pageOffset;

            int pageCount = getPageCount();

            // calculate the array offset
            // (e.g. there are 5 pages (0..4). if you are on the first page (0) and want to switch
            // to the last page (4) it is easier to take a single step left instead of taking the
            // 4 steps to the right.
            int mediumpoint = (int) (pageCount / 2.0);
            // Wraps the target into -mediumpoint..mediumpoint so the shorter way round is taken.
            // With 5 pages, target 4 becomes -1, and adding pageCount - 1 yields adapter item 3,
            // which getVirtualPosition maps back to 4.
            while (position > mediumpoint) {
                position -= pageCount;
            }

            while (position < -mediumpoint) {
                position += pageCount;
            }

            // activate the calculated legal position.
            position += (pageCount - 1);
        }

        setCurrentItem(position, smoothScroll);
    }

    /**
     * Sets the smooth scroll status.
     * @param enable {@code true} to enable smooth scrolling, {@code false} to disable
     */
    public final void setSmoothScroll(final boolean enable) {
        smoothScroll = enable;
    }

    /**
     * Calculates and return the page count.
     * @return number of pages
     */
    public final int getPageCount() {
        // Two adapter items per page, less one: an adapter count of 9 gives 5 pages. Requires an
        // adapter.
        return (getAdapter().getCount() + 1) / 2;
    }

    /**
     * Handles the touch event only before Honeycomb and if enabled.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // From Honeycomb on, and whenever pagerTouchEnabled is off, touches are neither
        // intercepted nor consumed. Pages then change only through setVirtualPosition or
        // setCurrentItem.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && SFRKeyBoardRenderer.pagerTouchEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    /**
     * Handles the touch event only before Honeycomb and if enabled.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && SFRKeyBoardRenderer.pagerTouchEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Applies a new page adapter. Sets off screen page limit and current item.
     */
    @Override
    public void setAdapter(final PagerAdapter pagerAdapter) {
        // Read before the adapter is replaced so the same page is shown afterwards. pagerAdapter
        // must not be null, since getAdapter() is dereferenced below.
        final int currentPageIndex = getVirtualPosition();
        super.setAdapter(pagerAdapter);
        // A limit above the item count keeps every page instantiated.
        setOffscreenPageLimit(getAdapter().getCount() * 3);
        setVirtualPosition(currentPageIndex);
    }

    /**
     * Every listener, null included, is wrapped in a PageChangeForwarder, so a forwarder is always
     * installed. The constructors rely on this by passing null.
     */
    @Override
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        super.setOnPageChangeListener(new PageChangeForwarder(this, listener));
    }
}
