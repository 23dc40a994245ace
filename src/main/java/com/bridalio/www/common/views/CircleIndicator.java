/*
 * Page-indicator dots. setViewCount sets how many dots to lay out, and setViewPager hooks a
 * listener that records the selected dot. onMeasure and onDraw size and centre the row from a
 * radius and gap that scale with screen density.
 */
package com.bridalio.www.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cn.com.eetao.wm.R;

/**
 * A row of viewCount dots; the dot of the pager's page (position modulo viewCount, for endless
 * pagers) is drawn in the theme colour.
 */
public class CircleIndicator extends View {

    private int viewCount;
    /**
     * Dot index set by select(); stays 0 when there are no dots.
     */
    private int selected;
    private final float radius;
    private final float gap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The dots are 3dp in radius with 8dp between them, in pixels; at density 2 that is 6px
        // and 16px.
        radius = 3 * density;
        gap = 8 * density;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Unhooking the old pager first keeps it from still moving this indicator.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        // The new pager must not be null, because it is used here without a check.
        viewPager.addOnPageChangeListener(pageListener);
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        // Example: viewCount 3 and position 7 select dot 1. With no dots the result stays 0, which
        // avoids a modulo by zero.
        selected = viewCount > 0 ? position % viewCount : 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2 with 4 dots: 4*12 + 3*16 = 96px, plus the horizontal padding.
        int width = (int) Math.ceil(viewCount * 2 * radius + Math.max(0, viewCount - 1) * gap)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewCount <= 0) {
            return;
        }
        float rowWidth = viewCount * 2 * radius + (viewCount - 1) * gap;
        // Starts at the centre of the first dot, so the whole row is centred within the padded
        // width.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < viewCount; i++) {
            paint.setColor(i == selected ? ContextCompat.getColor(getContext(), R.color.main_theme) : 0xFFCCCCCC);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
