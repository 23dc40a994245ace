/*
 * Shows a fixed list of prebuilt GridViews as ViewPager pages. Each page is the list entry at its
 * position: it is added to the container on instantiate and removed on destroy, and the view
 * itself serves as the page key.
 */
package com.bridalio.www.module.main.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * One page per grid.
 */
public class GridPagerAdapter extends PagerAdapter {

    private final List<GridView> grids;

    /**
     * The context argument is not kept.
     */
    public GridPagerAdapter(Context context, List<GridView> grids) {
        this.grids = grids;
    }

    @Override
    public int getCount() {
        return grids.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView grid = grids.get(position);
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
