/*
 * A drop-down popup offering three fixed sort orders. setupPopup builds the list and window once;
 * toggleDropDown shows it below an anchor or closes it, and tapping an option passes that Sort to
 * OnSortSelectedListener and closes the popup. The listener also shows and hides the host's mask,
 * so it must be set before the popup is shown; context must be an Activity.
 */
package com.bridalio.www.module.seller.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.eetao.wm.R;

import com.bridalio.www.module.seller.adapter.SortAdapter;

import java.util.ArrayList;
import java.util.List;

import lanritra.unity.Sort;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class SortFilterPopup extends PopupWindow {
    @RootContext
    Context context;

    /**
     * The same list is given to the adapter, so click positions index straight into it.
     */
    List<Sort> sorts;
    private OnSortSelectedListener listener;

    public void setListener(OnSortSelectedListener listener) {
        this.listener = listener;
    }

    @AfterInject
    public void setupPopup() {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pop_filter_sort, null);
        contentView.findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ListView listview = ((ListView) contentView.findViewById(R.id.listview));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listener.onSortSelected(sorts.get(i));
                dismiss();
            }
        });

        SortAdapter sortAdapter = new SortAdapter(context, null);
        listview.setAdapter(sortAdapter);

        sorts = new ArrayList<>();
        // Each Sort pairs a key with its display label, in the order the rows appear.
        sorts.add(new Sort("default", "智能排序"));
        sorts.add(new Sort("location", "距离最近"));
        sorts.add(new Sort("sells", "销量最高"));

        sortAdapter.setSorts(sorts);

        // 获取屏幕高度
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int h = dm.heightPixels;

        // 设置弹出窗体的View
        setContentView(contentView);
        // 设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clears the mask on every dismissal, including outside touches.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.setMaskVisibility(View.GONE);
            }
        });

        // 设置弹出窗体可点击
        setFocusable(true);
        setOutsideTouchable(true);
        // 实例化一个透明的ColorDrawable
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        update();
    }

    public void toggleDropDown(View anchor) {
        // A second call while showing closes the popup instead of reopening it.
        if (!isShowing()) {
            showAsDropDown(anchor);
            listener.setMaskVisibility(View.VISIBLE);
        } else {
            dismiss();
        }
    }

    public interface OnSortSelectedListener {
        public void onSortSelected(Sort sort);
        public void setMaskVisibility(int visibility);
    }
}
