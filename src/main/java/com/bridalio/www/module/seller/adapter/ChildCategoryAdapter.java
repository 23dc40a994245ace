/*
 * List adapter for child categories that remembers one selected id and colours the matching row
 * when getView draws it. select only stores the id, so rows change on the next redraw, and indexOf
 * lets a caller turn an id into a row position.
 */
package com.bridalio.www.module.seller.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.base.adapter.BaseListAdapter3;

import java.util.ArrayList;
import java.util.List;

import lanritra.unity.Category;

/**
 * Child rows of the category popup. The selected child is written in the theme colour.
 */
public class ChildCategoryAdapter extends BaseListAdapter3<Category> {

    /**
     * Null until select is called, so no row is highlighted at first.
     */
    private String selectedId;

    public ChildCategoryAdapter(Context context, List<Category> data) {
        super(context, data);
    }

    public void setCategories(List<Category> categories) {
        setList(categories);
    }

    /**
     * Only marks the id; the caller redraws with notifyDataSetChanged.
     */
    public void select(String id) {
        selectedId = id;
    }

    /**
     * -1 when no row has the id.
     */
    public int indexOf(String id) {
        for (int i = 0; i < list.size(); i++) {
            // Rows with a null id never match, and a null argument matches no row.
            if (list.get(i).id != null && list.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows no rows. A new empty list is set rather than clearing the current one, because the
     * current one is a parent's sublogs.
     */
    public void clear() {
        setList(new ArrayList<Category>());
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_child_category;
    }

    @Override
    public View getView(int position, View convertView, BaseListAdapter3<Category>.ViewHolder holder) {
        TextView name = holder.findView(R.id.tv_name);
        name.setText(getItem(position).name);
        // Both colours are set on every call because rows are recycled. An item with a null id is
        // never shown as selected.
        boolean selected = getItem(position).id != null && getItem(position).id.equals(selectedId);
        name.setTextColor(ContextCompat.getColor(context, selected ? R.color.main_theme : R.color.text_black));
        return convertView;
    }
}
