/*
 * Activity base for a paged list with pull-to-refresh. addLoadingView finds the list and refresh
 * layout in the given frame, adds an empty view that refreshes by swipe or by button, and calls
 * loadMore when scrolling stops at the last loaded row while pageInfo.total says more exist. It
 * then calls up the chain so BaseSwipAty wires the same refresh layout and BaseAty adds the
 * loading view.
 */
package com.bridalio.www.base.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.com.eetao.wm.R;

import lanritra.unity.Count;

public abstract class BaseListAty extends BaseSwipAty {

    protected ListView listView;

    protected Count pageInfo;

    protected SwipeRefreshLayout emptyRefresh;

    @Override
    protected void addLoadingView(FrameLayout frameLayout) {
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) frameLayout.findViewById(R.id.swip_refresh);
        listView = (ListView) frameLayout.findViewById(R.id.listview);

        //create a empty refresh view
        emptyRefresh = (SwipeRefreshLayout) LayoutInflater.from(this).inflate(R.layout.view_list_empty, null);
        emptyRefresh.setColorSchemeResources(R.color.main_theme, R.color.blacke);
        emptyRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshData();
            }
        });
        emptyRefresh.findViewById(R.id.tv_re_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshData();
            }
        });
        // The empty layout's root must be a SwipeRefreshLayout for the cast above; setEmptyView
        // makes the ListView show it in place of the list while the adapter is empty.
        frameLayout.addView(emptyRefresh);

        listView.setEmptyView(emptyRefresh);

        //支持上拉加载更多
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int visibleEnd;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // pageInfo and the adapter must be set before the first idle scroll. Example:
                    // 20 of 45 rows loaded with rows 14 to 19 visible gives visibleEnd 20, below
                    // 45 and equal to the count, so loadMore runs; once all 45 are loaded nothing
                    // more is asked.
                    if (visibleEnd < pageInfo.total) {
                        if (visibleEnd == listView.getAdapter().getCount()){
                            loadMore();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleEnd = firstVisibleItem + visibleItemCount;

                // 第一条可见时才可下拉刷新
                if (firstVisibleItem == 0) {
                    refresh.setEnabled(true);
                } else {
                    refresh.setEnabled(false);
                }

            }
        });

        // Called last so BaseSwipAty binds the refresh layout found above and BaseAty then adds
        // its loading view over the list.
        super.addLoadingView(frameLayout);
    }

    protected abstract void onRefreshData();

    protected abstract void loadMore();
}
