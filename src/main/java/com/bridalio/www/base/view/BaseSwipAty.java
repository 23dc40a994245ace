/*
 * Activity base that finds the frame's swip_refresh layout, gives it the theme colors and sends
 * its pull gesture to onSwipeRefresh, then lets BaseAty add the loading view.
 */
package com.bridalio.www.base.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.FrameLayout;

import cn.com.eetao.wm.R;

/**
 * 注入SwipeRefreshLayout
 *
 */
public abstract class BaseSwipAty extends BaseAty {

    protected SwipeRefreshLayout swipeRefresh;

    @Override
    protected void addLoadingView(FrameLayout frameLayout) {
        // The frame must hold a SwipeRefreshLayout with this id, or the calls below fail on null.
        swipeRefresh = (SwipeRefreshLayout) frameLayout.findViewById(R.id.swip_refresh);

        swipeRefresh.setColorSchemeResources(R.color.main_theme, R.color.blacke);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });

        super.addLoadingView(frameLayout);
    }

    protected abstract void onSwipeRefresh();
}
