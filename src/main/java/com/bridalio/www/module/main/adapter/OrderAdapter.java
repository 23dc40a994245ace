/*
 * Shows orders as list rows with product name, image, total price, purchase time and process
 * status. A comment button opens the comment screen for that order. The list data and image
 * options come from BaseListAdapter2; rows are filled only for item view type 0.
 */
package com.bridalio.www.module.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.base.adapter.BaseListAdapter2;
import com.bridalio.www.base.adapter.BaseListAdapter3;
import com.bridalio.www.common.url.ApiUrls;
import com.bridalio.www.common.util.AmountCalculator;
import com.bridalio.www.common.util.PriceFormatter;
import com.bridalio.www.module.comment.aty.CommentAty_;

import lanritra.unity.Order;

public class OrderAdapter extends BaseListAdapter2<Order> {

    public OrderAdapter(Context context) {
        // No initial data is passed; init comes right after the base constructor.
        super(context, null, null);
        init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_order_list;
    }

    @Override
    public View getView(final int position, View convertView, BaseListAdapter3<Order>.ViewHolder holder) {
        // Other view types come back unfilled.
        if (getItemViewType(position) == 0) {
            TextView sellerName = holder.findView(R.id.tv_seller_name);
            ImageView image = holder.findView(R.id.image);
            TextView price = holder.findView(R.id.price);
            TextView time = holder.findView(R.id.time);
            TextView orderStatu = holder.findView(R.id.order_statu);

            // The comment button appears only when the order's comment field is exactly "1".
            holder.findView(R.id.tv_comment).setVisibility("1".equals(getItem(position).comment) ? View.VISIBLE : View.GONE);
            holder.findView(R.id.tv_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 100 sends the comment screen's result back to the starting
                    // context.
                    CommentAty_.intentBuilder(context)
                    .orderExtra(getItem(position))
                    .startForResult(100);
                }
            });
            imageLoader.displayImage(ApiUrls.getImageUrl(getItem(position).img), image, imageOptions);
            sellerName.setText(getItem(position).productname);
            price.setText(String.format("￥%s",PriceFormatter.format(getItem(position).totalprice)));
            // Appending "000" turns a seconds timestamp string into milliseconds, e.g.
            // "1500000000" becomes 1500000000000. A null or non-numeric buytime throws
            // NumberFormatException.
            time.setText(AmountCalculator.formatTime(Long.parseLong(getItem(position).buytime + "000")));
            orderStatu.setText(getItem(position).processName);
        }
        return convertView;
    }

}
