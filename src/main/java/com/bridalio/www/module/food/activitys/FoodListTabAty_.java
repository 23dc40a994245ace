/*
 * Reads the m_seller extra into seller before the base onCreate runs, so fragments restored there
 * can find it. setContentView then triggers onViewChanged, which binds the toolbar, tabs and pager
 * and calls initViews. The nested builder starts the screen either from a Context or from a
 * Fragment. When it starts from a Fragment, the fragment itself launches the activity, so any
 * result is delivered back to that fragment.
 */
package com.bridalio.www.module.food.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import cn.com.eetao.wm.R;

import lanritra.unity.Seller;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the seller extra, binds the views of FoodListTabAty and builds its intents.
 */
public final class FoodListTabAty_ extends FoodListTabAty
        implements HasViews, OnViewChangedListener {

    /**
     * Holds this activity's view listeners; each setContentView overload below fires it.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        // The seller is read before super.onCreate, because fragments restored there read it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.ac_food_list_tab);
    }

    /**
     * No services are built here; only the listener registration and the seller extra are needed.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
    }

    /**
     * Every overload rebinds, so a later layout change also runs initViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Use this from a fragment when any result should come back to that fragment's
     * onActivityResult.
     */
    public static FoodListTabIntentBuilder intent(Fragment fragment) {
        return new FoodListTabIntentBuilder(fragment);
    }

    public static FoodListTabIntentBuilder createFoodListTabIntentBuilder(Context context) {
        return new FoodListTabIntentBuilder(context);
    }

    /**
     * initViews uses all three views without null checks, so the layout must contain these ids.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        tabLayout = ((TabLayout) hasViews.findViewById(R.id.tab_layout));
        viewPager = ((ViewPager) hasViews.findViewById(R.id.viewpager));
        initViews();
    }

    /**
     * An absent key keeps the current seller, and a bundle with no extras changes nothing.
     */
    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("m_seller")) {
                seller = ((Seller) extras_.getParcelable("m_seller"));
            }
        }
    }

    /**
     * Keeps seller in step with any replacement intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readExtras();
    }

    public static class FoodListTabIntentBuilder extends ActivityIntentBuilder<FoodListTabIntentBuilder> {

        /**
         * Null when the builder was made from a Context; startForResult checks it to choose how to
         * launch.
         */
        private Fragment fragment_;

        public FoodListTabIntentBuilder(Context context) {
            super(context, FoodListTabAty_.class);
        }

        /**
         * The fragment must be attached at this point, since its activity serves as the builder's
         * context.
         */
        public FoodListTabIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), FoodListTabAty_.class);
            fragment_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // start() comes here with -1. A fragment starts the screen itself so that any result
            // returns to it.
            if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        /**
         * Stored under m_seller, the key readExtras reads back.
         */
        public FoodListTabIntentBuilder seller(Seller seller) {
            return super.extra("m_seller", seller);
        }

        /**
         * Same as seller(Seller); both put the same extra.
         */
        public FoodListTabIntentBuilder setSeller(Seller seller) {
            return seller(seller);
        }
    }
}
