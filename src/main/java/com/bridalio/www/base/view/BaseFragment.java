/*
 * Fragment counterpart of BaseAty: one call adds both the empty and the loading views, and both
 * showing and dismissing the loading dialog are posted to mainHandler. Because both go through one
 * queue in order, a show posted before a dismiss runs first and is then cancelled.
 */
package com.bridalio.www.base.view;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.eetao.wm.R;

import com.bridalio.www.common.util.ToastUtil;
import com.bridalio.www.common.views.LoadingDialog;
import com.bridalio.www.common.views.callback.LoadCallback;

public abstract class BaseFragment extends Fragment implements LoadCallback {


    protected View emptyView;
    protected View loadingView;

    private LoadingDialog loadingDialog;

    Handler mainHandler = new Handler(Looper.getMainLooper());

    protected void addEmptyAndLoadingViews(FrameLayout frameLayout) {
        // The empty view is added before the loading view, so the loading view is drawn above it
        // in the FrameLayout.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.view_list_empty, null);
        emptyView.findViewById(R.id.tv_re_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReload();
            }
        });
        frameLayout.addView(emptyView);

        loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.view_loading, null);
        frameLayout.addView(loadingView);
    }

    protected void onReload() {
        //do nothing
    }

    private void showLoadingDialog(String loadingText) {
        if (loadingDialog == null) {
            // getActivity is read only when the posted show runs, so the fragment must still be
            // attached at that moment.
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setLoadingText(loadingText);
        loadingDialog.show();
    }

    protected void showLoadingDialogRes(final int loadingTextRes) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The string is looked up inside the posted run, not when showLoadingDialogRes is
                // called.
                showLoadingDialog(getResources().getString(loadingTextRes));
            }
        });

    }

    @Override
    public void onLoadStart() {
        //do nothing;
    }

    protected void dismissLoadingDialog() {
        // Posted rather than run at once, so it lands after any show already queued and cancels
        // that show.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
            }
        });

    }

    @Override
    public void onLoadEnd() {
        //do nothing
    }

    protected void onParseError() {
        ToastUtil.show(getActivity(), R.string.parse_err_tip);
        dismissLoadingDialog();
    }


}
