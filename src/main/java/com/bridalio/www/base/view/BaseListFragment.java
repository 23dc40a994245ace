/*
 * Fragment base for a paged list, built like BaseListAty but on BaseSwipFragment. It binds the
 * refresh layout, adds an empty view that refreshes by swipe or by button, adds its own loading
 * view, and sets a scroll listener that calls loadMore at the end of the loaded rows. Subclasses
 * set pageInfo and the adapter and fill in onRefreshData and loadMore.
 */
package com.bridalio.www.base.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.com.eetao.wm.R;

import com.bridalio.www.error.ViewCallback;

import lanritra.unity.Count;

/**
 *
 * @param <T>
 *            数据实体类
 */
public abstract class BaseListFragment<T> extends BaseSwipFragment implements
        ViewCallback {

    private ListView listView;

    protected SwipeRefreshLayout emptyRefresh;

    protected Count pageInfo;

    protected View listLoadingView;

    /**
     * This does not call super, so BaseFragment's emptyView and loadingView stay null and
     * listLoadingView is used instead.
     */
    @Override
    protected void addEmptyAndLoadingViews(FrameLayout frameLayout) {
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) frameLayout
                .findViewById(R.id.swip_refresh);
        // Gives the refresh layout the same colors and onSwipeRefresh listener that
        // BaseSwipFragment's own override would set.
        super.bindSwipeRefresh(refresh);

        listView = (ListView) frameLayout.findViewById(R.id.listview);

        // create a empty refresh view
        emptyRefresh = (SwipeRefreshLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.view_list_empty, null);
        emptyRefresh.setColorSchemeResources(R.color.main_theme, R.color.blacke);
        emptyRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshData();
            }
        });
        emptyRefresh.findViewById(R.id.tv_re_load).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefreshData();
                    }
                });
        frameLayout.addView(emptyRefresh);

        listView.setEmptyView(emptyRefresh);

        // 支持上拉加载更多
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int visibleEnd;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // pageInfo must be set before the first idle scroll. loadMore runs only when
                    // the last loaded row is visible and more remain; header rows are not items.
                    if (visibleEnd - listView.getHeaderViewsCount() < pageInfo.total) {
                        // Example with one header view: a total of 30 with 20 rows loaded gives an
                        // adapter count of 21; at visibleEnd 21, 21 minus 1 is 20, below 30, and
                        // equals the count, so loadMore runs.
                        if (visibleEnd == listView.getAdapter().getCount()) {
                            loadMore();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Only records the end row; unlike BaseListAty, scroll position does not enable or
                // disable the refresh layout here.
                visibleEnd = firstVisibleItem + visibleItemCount;
            }
        });

        // Added last, so it is drawn above both the list and the empty view.
        listLoadingView = LayoutInflater.from(getActivity()).inflate(
                R.layout.view_loading, null);
        frameLayout.addView(listLoadingView);
    }

    protected abstract void onRefreshData();

    protected abstract void loadMore();

    @Override
    public void onError() {
    }

}
