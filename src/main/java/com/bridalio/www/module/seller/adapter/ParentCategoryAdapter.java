/*
 * List adapter for parent categories that keeps one selected id, like the child adapter, and adds
 * findById so a caller can get the Category object itself. getView sets both the row background
 * and the text colour from that id.
 */
package com.bridalio.www.module.seller.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.base.adapter.BaseListAdapter3;

import java.util.List;

import lanritra.unity.Category;

/**
 * Parent rows of the category popup. The selected parent shows a white row in the theme colour;
 * the others stay grey.
 */
public class ParentCategoryAdapter extends BaseListAdapter3<Category> {

    /**
     * Null until select is called; getView compares each row's id to it with equals.
     */
    private String selectedId;

    public ParentCategoryAdapter(Context context, List<Category> data) {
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
     * Linear search that returns the first row with this id, or null when none matches or id is
     * null.
     */
    public Category findById(String id) {
        for (Category category : list) {
            if (category.id != null && category.id.equals(id)) {
                return category;
            }
        }
        return null;
    }

    /**
     * -1 when no row has the id.
     */
    public int indexOf(String id) {
        // Same matching as findById, but gives the position instead of the item.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id != null && list.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_parent_category;
    }

    @Override
    public View getView(int position, View convertView, BaseListAdapter3<Category>.ViewHolder holder) {
        TextView name = holder.findView(R.id.tv_name);
        name.setText(getItem(position).name);
        // Rows are recycled, so both states are set every time.
        boolean selected = getItem(position).id != null && getItem(position).id.equals(selectedId);
        // For example, with selectedId "3" the row whose id is "3" gets the white background and
        // theme text, and every other row gets page_bg and text_black.
        convertView.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.white : R.color.page_bg));
        name.setTextColor(ContextCompat.getColor(context, selected ? R.color.main_theme : R.color.text_black));
        return convertView;
    }
}
