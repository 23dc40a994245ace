/*
 * Connects SellerInfoFragment to the fragment lifecycle. onCreate builds the REST client, error
 * handler, session and validator, then onViewCreated binds every view by id and calls initViews.
 * loadSellerInfo is moved onto BackgroundExecutor and showSellerInfo is posted to the main looper,
 * so the parent's network and UI work each run on their own thread.
 */
package com.bridalio.www.module.seller.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.error.MainThreadErrorHandler;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.common.util.DeviceHelperFactory;

import lanritra.unity.SellerInfo;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SellerInfoFragmentImpl extends SellerInfoFragment implements HasViews, OnViewChangedListener {

    /**
     * Collects listeners registered during init_ so onViewCreated can notify them once the layout
     * exists.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so the registration in init_ lands on it, then
        // restores the previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, since contentView_ is only
        // held between them.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating fgt_seller_info when the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fgt_seller_info, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so lookups during teardown find no view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Dependencies are assigned before initRest, which reads restClient and restErrorHandler.
        restClient = new ShopApiClient(getActivity());
        restErrorHandler = MainThreadErrorHandler.create(getActivity());
        userSession = UserSessionFactory.getInstance(getActivity());
        responseValidator = DeviceHelperFactory.getInstance(getActivity());
        initRest();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and then runs initViews, so rootView is
        // set before initViews reads it.
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // progressView is bound to fl_progress; each other field takes the id of its layout
        // widget.
        progressView = hasViews.findViewById(R.id.fl_progress);
        fullCutText = ((TextView) hasViews.findViewById(R.id.tv_full_cut));
        addressText = ((TextView) hasViews.findViewById(R.id.address));
        sellerImage = ((ImageView) hasViews.findViewById(R.id.seller_image));
        sellerTitle = ((TextView) hasViews.findViewById(R.id.seller_title));
        firstCutLayout = ((LinearLayout) hasViews.findViewById(R.id.ll_first_cut));
        cutLayout = ((LinearLayout) hasViews.findViewById(R.id.ll_cut));
        sendMoneyText = ((TextView) hasViews.findViewById(R.id.send_money));
        minSendText = ((TextView) hasViews.findViewById(R.id.min_send));
        phoneText = ((TextView) hasViews.findViewById(R.id.phone));
        firstCutText = ((TextView) hasViews.findViewById(R.id.tv_first_cut));
        openTimeText = ((TextView) hasViews.findViewById(R.id.open_time));
        discountLayout = ((LinearLayout) hasViews.findViewById(R.id.ll_discount));
        rootView = ((FrameLayout) hasViews.findViewById(R.id.root_view));
        fullCutLayout = ((LinearLayout) hasViews.findViewById(R.id.ll_full_cut));
        initViews();
    }

    @Override
    public void showSellerInfo(final SellerInfo sellerInfo) {
        // Lets the background load call this from any thread; the parent's body runs later as a
        // main-thread message.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SellerInfoFragmentImpl.super.showSellerInfo(sellerInfo);
            }
        });
    }

    @Override
    public void loadSellerInfo(final String sellerId) {
        // Any throwable from the load is passed to the default uncaught exception handler rather
        // than lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SellerInfoFragmentImpl.super.loadSellerInfo(sellerId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
