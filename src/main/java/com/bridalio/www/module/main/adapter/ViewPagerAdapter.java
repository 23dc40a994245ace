/*
 * Base for pagers that build pages in getView and reuse discarded ones. destroyItem detaches a
 * page and queues it. The next instantiateItem passes the oldest queued view to getView as
 * convertView, or null when the queue is empty.
 */
package com.bridalio.www.module.main.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * PagerAdapter whose pages come from getView; a page removed from the pager is handed back as
 * convertView for a later page.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

    private final LinkedList<View> recycledViews = new LinkedList<View>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position, recycledViews.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // A reused view keeps whatever it showed for its old position, so getView must rebind all
        // of it.
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
