package com.bridalio.www.module.map.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.baidu.mapapi.search.core.PoiInfo;
import com.bridalio.www.base.adapter.BaseListAdapter3;

import java.util.List;

/**
 * Shows each search result as a row from listitem_adress_location_search, with the place name as
 * the title and its address as the tip. The rows come from the list AddressLocationAty sets after
 * each successful search, and the adapter starts with none.
 */
public class AddressLocationSearchAdapter extends BaseListAdapter3<PoiInfo> {
    public AddressLocationSearchAdapter(Context mContext, List<PoiInfo> mList) {
        super(mContext, mList);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_adress_location_search;
    }

    @Override
    public View getView(int position, View convertView, BaseListAdapter3<PoiInfo>.ViewHolder holder) {
        ((TextView) holder.findView(R.id.title)).setText(this.getItem(position).name);
        ((TextView) holder.findView(R.id.tip)).setText(this.getItem(position).address);
        return convertView;
    }
}
