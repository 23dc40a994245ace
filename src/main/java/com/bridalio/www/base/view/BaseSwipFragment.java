/*
 * Fragment base that wires the frame's swip_refresh layout to onSwipeRefresh with the theme
 * colors, then lets BaseFragment add its empty and loading views. bindSwipeRefresh does the same
 * wiring for a layout the subclass finds itself, for subclasses that replace
 * addEmptyAndLoadingViews.
 */
package com.bridalio.www.base.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.FrameLayout;

import cn.com.eetao.wm.R;

/**
 * 如果需要接受swip事件，继承该fragment
 *
 * @see BaseFragment
 */
public abstract class BaseSwipFragment extends BaseFragment {

    public SwipeRefreshLayout swipeRefresh;

    @Override
    protected void addEmptyAndLoadingViews(FrameLayout frameLayout) {
        // Looked up by id in the given frame; if it is missing, the next line throws.
        swipeRefresh = (SwipeRefreshLayout) frameLayout.findViewById(R.id.swip_refresh);

        swipeRefresh.setColorSchemeResources(R.color.main_theme, R.color.blacke);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });

        super.addEmptyAndLoadingViews(frameLayout);
    }


    protected void bindSwipeRefresh(SwipeRefreshLayout swipeRefresh){
        this.swipeRefresh = swipeRefresh;

        this.swipeRefresh.setColorSchemeResources(R.color.main_theme, R.color.blacke);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    protected abstract void onSwipeRefresh();
}
