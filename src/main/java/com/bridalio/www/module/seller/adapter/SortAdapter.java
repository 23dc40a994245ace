/*
 * List adapter that shows the label of each Sort in a listitem_sort row. setSorts swaps in a new
 * list, and this adapter keeps no selection state.
 */
package com.bridalio.www.module.seller.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.base.adapter.BaseListAdapter3;

import java.util.List;

import lanritra.unity.Sort;

/**
 * Rows of the sort popup: one label per sort.
 */
public class SortAdapter extends BaseListAdapter3<Sort> {

    public SortAdapter(Context context, List<Sort> data) {
        super(context, data);
    }

    public void setSorts(List<Sort> sorts) {
        setList(sorts);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_sort;
    }

    @Override
    public View getView(int position, View convertView, BaseListAdapter3<Sort>.ViewHolder holder) {
        TextView name = holder.findView(R.id.tv_name);
        // Only the label is shown; this adapter never reads the sort's key.
        name.setText(getItem(position).label);
        return convertView;
    }
}
