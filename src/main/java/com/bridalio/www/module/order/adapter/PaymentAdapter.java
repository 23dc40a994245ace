/*
 * Lists payment methods, each with name, detail and an image loaded from its code, and checks the
 * radio button of the method whose id equals selectedId.
 */
package com.bridalio.www.module.order.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.base.adapter.BaseListAdapter3;
import com.bridalio.www.common.util.ImageLoader;

import java.util.List;

import lanritra.unity.Payment;

public class PaymentAdapter extends BaseListAdapter3<Payment> {

    String selectedId = "";

    public PaymentAdapter(Context context, List<Payment> mList) {
        super(context, mList);
    }

    /**
     * Only stores the id; the radio buttons change when rows are next bound, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_payment_list;
    }

    @Override
    public View getView(final int position, View convertView, ViewHolder holder) {
        ((TextView) holder.findView(R.id.tv_title)).setText(getItem(position).name);
        ((TextView) holder.findView(R.id.tv_tip)).setText(getItem(position).detail);
        ImageLoader.load(context, (ImageView) holder.findView(R.id.image), getItem(position).code);

        ((RadioButton) holder.findView(R.id.rb_payment)).setChecked(getItem(position).id.equals(selectedId));

        return convertView;
    }
}
