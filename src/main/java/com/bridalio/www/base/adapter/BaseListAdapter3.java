/*
 * Drives a list widget from a list of items and recycles row views. The widget calls getView(int,
 * View, ViewGroup). That method inflates a row only when no recycled one is offered, attaches or
 * reuses a ViewHolder stored in the row's tag, and hands off to the subclass's getView with that
 * holder. ViewHolder.findView caches each child by id, so binding the same row again skips
 * findViewById.
 */
package com.bridalio.www.base.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items. Each row is inflated from getLayoutId() once and keeps a
 * ViewHolder in its tag; subclasses bind a row in getView(int, View, ViewHolder).
 */
public abstract class BaseListAdapter3<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;

    public BaseListAdapter3(Context context, List<T> list) {
        this.context = context;
        // A null list becomes an empty one, so getCount never dereferences null. A non-null list
        // is kept as the same object, so outside changes show up after notifyDataSetChanged.
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public abstract int getLayoutId();

    public abstract View getView(int position, View convertView, ViewHolder holder);

    /**
     * Replaces the items and refreshes the list. A null list empties it.
     */
    public void setList(List<T> list) {
        this.list = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with attachToRoot false lets the row take layout params from the
            // parent, while the list adds the row itself.
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        }
        ViewHolder holder;
        // A recycled row whose tag holds something else gets a new holder, which replaces that
        // tag.
        if (convertView.getTag() instanceof BaseListAdapter3.ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        return getView(position, convertView, holder);
    }

    /**
     * Looks up the views of one row and remembers them by id.
     */
    public class ViewHolder {

        private final View itemView;
        private final SparseArray<View> views = new SparseArray<View>();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V findView(int id) {
            View view = views.get(id);
            // When no child has the id, null is stored, but it reads back as missing, so the
            // lookup runs again on the next call.
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }
    }
}
