/*
 * Fills each evaluation row with the user name, star score, update time and comment text, plus the
 * merchant reply with a coloured label when one exists.
 */
package com.bridalio.www.module.comment.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.base.adapter.BaseListAdapter2;
import com.bridalio.www.base.adapter.BaseListAdapter3;
import com.bridalio.www.common.util.AmountCalculator;

import java.util.List;

import lanritra.unity.Count;
import lanritra.unity.Evaluation;

/**
 * This is a list adapter for evaluations. The Count object is handed unchanged to
 * BaseListAdapter2.
 */
public class CommentAdapter
        extends BaseListAdapter2<Evaluation> {


    public CommentAdapter(Context context, List<Evaluation> data, Count count) {
        super(context, data, count);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_comment;
    }

    /**
     * Reads the item at position for every field; timestamp_update is in seconds, and 1000L makes
     * the product a long, so 1500000000 becomes 1500000000000 ms without overflowing past the int
     * limit of 2147483647.
     */
    @Override
    public View getView(int position, View convertView, BaseListAdapter3<Evaluation>.ViewHolder viewHolder) {
        ((TextView) viewHolder.findView(R.id.user_name)).setText(getItem(position).user_name);
        ((RatingBar) viewHolder.findView(R.id.rating_bar)).setRating(getItem(position).score);
        ((TextView) viewHolder.findView(R.id.feedback_time)).setText(AmountCalculator.formatTime(1000L * getItem(position).timestamp_update));
        ((TextView) viewHolder.findView(R.id.comment)).setText(getItem(position).content);
        // Visibility is set in both branches because rows are reused: a null or empty reply hides
        // the reply view, and otherwise it is shown again.
        if ((getItem(position).reply == null) || (getItem(position).reply.equals(""))) {
            viewHolder.findView(R.id.bizreply).setVisibility(View.GONE);
        } else {
            viewHolder.findView(R.id.bizreply).setVisibility(View.VISIBLE);

            // colour the five-character "商家回复:" label
            final SpannableStringBuilder sb = new SpannableStringBuilder("商家回复:" + getItem(position).reply);
            final ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.main_theme));
            // Indices 0 to 5 cover exactly the label's five characters, so only the label takes
            // the theme colour and the reply text keeps the default.
            sb.setSpan(span, 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ((TextView) viewHolder.findView(R.id.bizreply)).setText(sb);
        }

        // Returns the view passed in; the fields above are written through viewHolder.
        return convertView;
    }
}
