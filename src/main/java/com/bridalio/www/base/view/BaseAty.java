/*
 * Base activity for screens that show an inline loading view, an empty view with a reload button
 * and a modal loading dialog. Subclasses pass their own FrameLayout to addLoadingView and
 * addEmptyView, override onReload, and open and close the dialog around their work. A dialog show
 * can run at once or be queued on mainHandler, and dismissLoadingDialog empties that queue before
 * cancelling, so a queued show never appears after a dismiss.
 */
package com.bridalio.www.base.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.eetao.wm.R;

import com.bridalio.www.common.util.ToastUtil;
import com.bridalio.www.common.views.LoadingDialog;
import com.bridalio.www.common.views.callback.LoadCallback;
import com.bridalio.www.error.ViewCallback;

public abstract class BaseAty extends AppCompatActivity implements ViewCallback, LoadCallback {

    protected View emptyView;
    protected View loadingView;

    private LoadingDialog loadingDialog;

    /**
     * Bound to the main looper, so a show posted through postLoadingDialog runs on the UI thread
     * whichever thread posts it.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    protected void addLoadingView(FrameLayout frameLayout) {
        loadingView = getLayoutInflater().inflate(R.layout.view_loading, null);
        frameLayout.addView(loadingView);
    }

    protected void addEmptyView(FrameLayout frameLayout) {
        emptyView = LayoutInflater.from(this).inflate(R.layout.view_list_empty, null);
        emptyView.findViewById(R.id.tv_re_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReload();
            }
        });
        frameLayout.addView(emptyView);
    }

    /**
     * Empty hook run when the empty view's reload text is tapped; subclasses override it to fetch
     * again.
     */
    protected void onReload() {

    }

    /**
     * A plain form of the generic lookup, so that AndroidAnnotations' HasViews is met.
     */
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns null when the activity has no support action bar, so callers must check; otherwise
     * the bar loses its shadow and gets a back arrow that onOptionsItemSelected turns into finish.
     */
    protected ActionBar initActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // 隐藏阴影
            bar.setElevation(0);
            // home 设置
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeAsUpIndicator(R.mipmap.ic_ab_back);
        }
        return bar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    public void showLoadingDialog() {
        // Made once and reused; setCancelable(false) stops back presses from closing it, which
        // leaves closing to dismissLoadingDialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    protected void showLoadingDialog(String loadingText) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setLoadingText(loadingText);
        loadingDialog.show();
    }

    /**
     * The show runs on a later main-loop pass, after any code already running on the main thread.
     * dismissLoadingDialog is not posted: it acts at once and drops a show still waiting here.
     */
    public void postLoadingDialog(final String loadingText) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                showLoadingDialog(loadingText);
            }
        });
    }

    protected void showLoadingDialogRes(int loadingTextRes) {
        // The string is resolved now, but the show waits for a later main-loop pass, so a
        // dismissLoadingDialog before then drops it.
        postLoadingDialog(getResources().getString(loadingTextRes));
    }

    public void dismissLoadingDialog() {
        // A null token removes every pending runnable and message on this handler, not only queued
        // dialog shows.
        mainHandler.removeCallbacksAndMessages(null);
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // No posted show may run, and no shown dialog stay, after the activity is gone.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadEnd() {
        //do nothing
    }

    protected void onParseError() {
        ToastUtil.show(this, R.string.parse_err_tip);
        dismissLoadingDialog();
    }

    @Override
    public void onError() {
        //do nothing
    }
}
