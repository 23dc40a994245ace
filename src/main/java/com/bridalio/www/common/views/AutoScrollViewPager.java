/*
 * The pager scrolls with one main-thread Handler and one Runnable. schedule() always clears any
 * pending run before posting, so at most one move is ever queued. Attaching to a window and touch
 * up or cancel re-arm it, and detaching and touch down cancel it. Each run moves one page,
 * wrapping from the last page to the first, and then reschedules itself.
 */
package com.bridalio.www.common.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that moves to the next page every interval ms once startAutoScroll() is called. With
 * setOnly(true) (a single page) it neither scrolls by itself nor by swipes. A touch holds the
 * scrolling until it ends.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Delay in ms between page moves; 0 or less stops any further scheduling.
     */
    private long interval = 3000;
    private boolean only;
    private boolean autoScroll;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // Pages move only with more than one page and outside single mode, but the task still
            // reschedules, so scrolling resumes if pages are added later.
            if (!only && adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                // Example: with 4 pages on item 3, next is 4, which is not below 4, so the pager
                // returns to item 0.
                setCurrentItem(next < adapter.getCount() ? next : 0, true);
            }
            schedule();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
        schedule();
    }

    public void startAutoScroll() {
        autoScroll = true;
        schedule();
    }

    public void setOnly(boolean only) {
        this.only = only;
    }

    private void schedule() {
        // Removing first keeps repeated calls from stacking several posts of the same task.
        handler.removeCallbacks(scrollTask);
        if (autoScroll && interval > 0) {
            handler.postDelayed(scrollTask, interval);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(scrollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In single mode, returning false keeps swipes from ever reaching the pager.
        return !only && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !only && super.onTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
