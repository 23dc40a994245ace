/*
 * Fills seller list rows with name, sales count, minimum order, delivery fee, distance and logo.
 * It also adds one discount badge for the spend-and-save rules and another for a first-order cut.
 * Data and image options come from BaseListAdapter2. Rows are filled only for item view type 0.
 */
package com.bridalio.www.module.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.base.adapter.BaseListAdapter2;
import com.bridalio.www.base.adapter.BaseListAdapter3;
import com.bridalio.www.common.url.ApiUrls;
import com.bridalio.www.common.util.AmountCalculator;
import com.bridalio.www.common.util.PriceFormatter;

import lanritra.unity.FullSet;
import lanritra.unity.Seller;

public class SellerAdapter extends BaseListAdapter2<Seller> {

    public SellerAdapter(Context context) {
        super(context, null, null);
        init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_seller;
    }

    @Override
    public View getView(int position, View convertView, BaseListAdapter3<Seller>.ViewHolder holder) {
        // Other view types are returned unchanged.
        if (getItemViewType(position) == 0) {
            TextView sellerTitle = holder.findView(R.id.seller_title);
            sellerTitle.setText(getItem(position).sellername);
            TextView sellerSales = holder.findView(R.id.seller_sales);
            sellerSales.setText("已售" + getItem(position).sell_out + "份");
            TextView minSend = holder.findView(R.id.min_send);
            minSend.setText(PriceFormatter.format(getItem(position).lowest_deliver_fee));
            ImageView sellerImage = holder.findView(R.id.seller_image);
            imageLoader.displayImage(ApiUrls.getImageUrl(getItem(position).img), sellerImage, imageOptions);
            TextView sendPrice = holder.findView(R.id.tv_send_price);
            sendPrice.setText(PriceFormatter.format(getItem(position).deliver_fee));
            TextView distance = holder.findView(R.id.tv_distance);
            // With no distance the view is INVISIBLE rather than GONE, so it keeps its space in
            // the row.
            if(getItem(position).gdistance != null){
                distance.setVisibility(View.VISIBLE);
                distance.setText(PriceFormatter.format(AmountCalculator.format(getItem(position).gdistance)));
            }else {
                distance.setVisibility(View.INVISIBLE);
            }

            LinearLayout discountContainer = holder.findView(R.id.dicount_container);
            // Recycled rows still hold the previous seller's badges, so they are cleared before
            // new ones are added.
            discountContainer.removeAllViews();
            // A null or empty rule list adds no badge at all.
            if(null != getItem(position).full_set && getItem(position).full_set.size() > 0) {
                View discount = LayoutInflater.from(context).inflate(R.layout.view_discount, null);
                StringBuilder sb = new StringBuilder();
                sb.append("在线支付");
                for (FullSet set : getItem(position).full_set) {
                    // Each rule is appended with a trailing separator. For two rules, spend 20
                    // save 5 and spend 40 save 12, the text ends "满20减5，满40减12，" (amounts as
                    // PriceFormatter renders them) before the last character is cut.
                    sb.append("满").append(PriceFormatter.format(String.valueOf(set.man))).append("减").append(PriceFormatter.format(String.valueOf(set.jian)))
                            .append("，");
                }
                TextView discountText = (TextView) discount.findViewById(R.id.text);
                // drop the trailing separator
                discountText.setText(sb.substring(0, sb.length() -1));
                discountContainer.addView(discount);
            }

            // Added after the rule badge whenever a first-order cut is present, even when there
            // are no spend rules.
            if (null != getItem(position).newbie_cut) {
                View discount = LayoutInflater.from(context).inflate(R.layout.view_first_discount, null);
                TextView discountText = (TextView) discount.findViewById(R.id.text);
                discountText.setText(String.format("首单立减%s",PriceFormatter.format(String.valueOf(getItem(position).newbie_cut))));
                discountContainer.addView(discount);
            }

        }
        return convertView;
    }
}
