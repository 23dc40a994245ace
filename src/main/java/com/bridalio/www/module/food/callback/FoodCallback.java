package com.bridalio.www.module.food.callback;

import lanritra.unity.Food;

/**
 * 商品数据回调
 */
public interface FoodCallback {
    public void onFood(Food foodList);

    public void onFoodIds(int[] foodIds, Food food);
}
