/*
 * Hosts one seller's shop tabs. Once the views are bound, initViews titles the toolbar with the
 * seller's name, gives the ViewPager a FoodPagerAdapter built around the seller, and links the
 * TabLayout to that pager.
 */
package com.bridalio.www.module.food.activitys;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import cn.com.eetao.wm.R;

import com.bridalio.www.base.view.BaseAty;
import com.bridalio.www.module.food.adapter.FoodPagerAdapter;

import lanritra.unity.Seller;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * One seller's shop: menu, comments and seller details in three tabs. The fragments of the tabs
 * read the public seller field, so it is set from the extra before they are created.
 */
@EActivity(R.layout.ac_food_list_tab)
public class FoodListTabAty extends BaseAty {

    @ViewById
    Toolbar toolbar;
    @ViewById
    TabLayout tabLayout;
    @ViewById
    ViewPager viewPager;

    /**
     * Filled from the m_seller extra before onCreate completes.
     */
    @Extra
    public Seller seller;

    @AfterViews
    void initViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = initActionBar();
        // The title needs both a bar and a seller, but the pager is set up even when the seller is
        // null.
        if (actionBar != null && seller != null) {
            actionBar.setTitle(seller.sellername);
        }
        // A limit of 2 with three tabs keeps every page alive, so moving between tabs never tears
        // one down.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FoodPagerAdapter(getSupportFragmentManager(), seller));
        tabLayout.setupWithViewPager(viewPager);
    }
}
