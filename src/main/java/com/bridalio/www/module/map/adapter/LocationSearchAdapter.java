package com.bridalio.www.module.map.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.baidu.mapapi.search.core.PoiInfo;
import com.bridalio.www.base.adapter.BaseListAdapter3;

import java.util.List;

/**
 * Lists point-of-interest results for SelectLocationAty using listitem_search_location, with the
 * title showing the place name and the tip its address. The adapter starts with no data, and the
 * activity replaces its list whenever a search returns points of interest.
 */
public class LocationSearchAdapter extends BaseListAdapter3<PoiInfo> {
    public LocationSearchAdapter(Context mContext, List<PoiInfo> mList) {
        super(mContext, mList);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_search_location;
    }

    @Override
    public View getView(int position, View convertView, BaseListAdapter3<PoiInfo>.ViewHolder holder) {
        ((TextView) holder.findView(R.id.title)).setText(this.getItem(position).name);
        ((TextView) holder.findView(R.id.tip)).setText(this.getItem(position).address);
        return convertView;
    }
}
