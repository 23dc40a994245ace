/*
 * Renders the category list and highlights the row at selectedPosition, which starts at the first
 * row. The highlighted row shows its underline and a selected name and hides its arrow; every
 * other row shows the arrow and hides the underline but keeps its space.
 */
package com.bridalio.www.module.food.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.base.adapter.BaseListAdapter3;

import java.util.List;

import lanritra.unity.FoodCategory;

public class FoodCategoryAdapter extends BaseListAdapter3<FoodCategory> {

    private int selectedPosition=0;

	public FoodCategoryAdapter(Context context, List<FoodCategory> data) {
		super(context, data);
	}

	@Override
	public int getLayoutId() {
		return R.layout.listitem_food_category;
	}

    /**
     * Rows repaint only when getView runs again, so callers must refresh the list after calling
     * this.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }

	@Override
	public View getView(final int position, View view, BaseListAdapter3<FoodCategory>.ViewHolder holder) {
        View selectLine = holder.findView(R.id.food_select_line);
        TextView categoryName = ((TextView)holder.findView(R.id.food_category_name));
        View arrow = holder.findView(R.id.arrow);
        if(selectedPosition == position) {
            selectLine.setVisibility(View.VISIBLE);
            categoryName.setSelected(true);
            arrow.setVisibility(View.GONE);
        }else {
            selectLine.setVisibility(View.INVISIBLE);
            categoryName.setSelected(false);
            arrow.setVisibility(View.VISIBLE);
        }
        categoryName.setText(getItem(position).getName());
		return view;
	}
}
