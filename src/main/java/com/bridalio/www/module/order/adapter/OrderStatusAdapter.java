/*
 * Draws the timeline of an order's status entries, one row per OrderStatus. Each row's type code
 * "1" to "7" picks the status icon, and the connector lines above and below are hidden on the
 * first and last rows. The tip and phone parts are hidden when empty. Tapping the phone opens the
 * dialer with that number.
 */
package com.bridalio.www.module.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.base.adapter.BaseListAdapter3;

import java.util.List;

import lanritra.unity.OrderStatus;

public class OrderStatusAdapter extends BaseListAdapter3<OrderStatus> {

    public OrderStatusAdapter(Context context, List<OrderStatus> mList) {
        super(context, mList);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_order_status;
    }

    @Override
    public View getView(final int position, View convertView, ViewHolder holder) {
        // A type outside "1" to "7" sets no icon.
        switch (getItem(position).type) {
            case "7"://完成
                holder.findView(R.id.iv_status).setBackgroundResource(R.mipmap.ic_status_complete);
                break;
            case "6"://送达
                holder.findView(R.id.iv_status).setBackgroundResource(R.mipmap.ic_status_sendok);
                break;
            case "5"://送餐
                holder.findView(R.id.iv_status).setBackgroundResource(R.mipmap.ic_status_sending);
                break;
            case "4"://打包
                holder.findView(R.id.iv_status).setBackgroundResource(R.mipmap.ic_status_wait_send);
                break;
            case "3"://接单
                holder.findView(R.id.iv_status).setBackgroundResource(R.mipmap.ic_status_accept_bill);
                break;
            case "2"://支付
                holder.findView(R.id.iv_status).setBackgroundResource(R.mipmap.ic_status_payed);
                break;
            case "1"://提交
                holder.findView(R.id.iv_status).setBackgroundResource(R.mipmap.ic_status_commited);
                break;
        }
        // With three rows, row 0 hides its top line and row 2 its bottom line; a single row hides
        // both, so the timeline has no loose ends.
        holder.findView(R.id.top_line).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.findView(R.id.bottom_line).setVisibility(position == getCount()-1 ? View.GONE : View.VISIBLE);
        ((TextView) holder.findView(R.id.tv_name)).setText(getItem(position).name);
        ((TextView) holder.findView(R.id.tv_tip)).setText(getItem(position).tip);

        // An empty or null tip hides the tip view instead of leaving a blank line.
        holder.findView(R.id.tv_tip).setVisibility(TextUtils.isEmpty(getItem(position).tip) ? View.GONE : View.VISIBLE);

        holder.findView(R.id.tv_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the number into the dialer; no call is placed and no call
                // permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getItem(position).phone));
                context.startActivity(intent);
            }
        });
        ((TextView) holder.findView(R.id.tv_phone)).setText(getItem(position).phone);
        // The whole phone row hides when phone is empty.
        holder.findView(R.id.ll_phone).setVisibility(TextUtils.isEmpty(getItem(position).phone) ? View.GONE : View.VISIBLE);
        ((TextView) holder.findView(R.id.tv_order_time)).setText(getItem(position).time);

        return convertView;
    }
}
