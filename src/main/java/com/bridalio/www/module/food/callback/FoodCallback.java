/*
 * Callback contract reporting a Food being removed, or added at a location.
 */
package com.bridalio.www.module.food.callback;

import lanritra.unity.Food;

/**
 * 商品数据回调
 */
public interface FoodCallback {
    public void onFoodRemoved(Food food);

    public void onFoodAdded(int[] location, Food food);
}
