/*
 * Holds a list that grows page by page. replaceData starts over with a fresh copy of one page, and
 * appendData adds the next page to the end. Both also keep the Count passed with that page. The
 * parent adapter still draws the rows. Neither method refreshes the list view, so callers call
 * notifyDataSetChanged afterwards.
 */
package com.bridalio.www.base.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import lanritra.unity.Count;

/**
 * Paged list adapter: pages are replaced or appended together with their Count. init() sets up
 * the image loader for subclasses that show images.
 */
public abstract class BaseListAdapter2<T> extends BaseListAdapter3<T> {

    protected Count count;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions imageOptions;

    public BaseListAdapter2(Context context, List<T> list, Count count) {
        super(context, list);
        this.count = count;
    }

    /**
     * The constructor does not call this, so imageLoader and imageOptions stay null until a
     * subclass calls it.
     */
    protected void init() {
        imageLoader = ImageLoader.getInstance();
        imageOptions = com.bridalio.www.common.util.ImageLoader.options();
    }

    /**
     * Drops the rows shown so far and keeps the given page.
     */
    public void replaceData(List<T> data, Count count) {
        list = new ArrayList<T>();
        if (data != null) {
            list.addAll(data);
        }
        this.count = count;
    }

    /**
     * Adds the given page after the rows shown so far.
     */
    public void appendData(List<T> data, Count count) {
        // Appends into the current list object, which is the caller's own list until replaceData
        // first swaps in a copy.
        if (data != null) {
            list.addAll(data);
        }
        this.count = count;
    }

    public List<T> getData() {
        return list;
    }
}
