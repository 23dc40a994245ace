/*
 * ViewPager that takes the height of its tallest attached page when the parent leaves the height
 * open.
 */
package com.bridalio.www.common.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose height wraps its tallest page unless the layout fixes the height.
 */
public class MyWrapViewPager extends ViewPager {

    public MyWrapViewPager(Context context) {
        super(context);
    }

    public MyWrapViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass adds the current pages as children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A height fixed by the layout is kept exactly as the first pass measured it.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            return;
        }
        // Pages get exactly the pager's inner width, clamped at 0 if the padding is wider than the
        // pager.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // UNSPECIFIED lets each page report its natural height. Only pages currently attached
            // as children are counted.
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        // Second pass with the height fixed. Example: pages of 200px and 320px with 8px padding
        // top and bottom give 336px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
