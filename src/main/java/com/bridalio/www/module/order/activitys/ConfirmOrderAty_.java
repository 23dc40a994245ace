/*
 * Subclass that carries out the AndroidAnnotations wiring of ConfirmOrderAty. Before
 * super.onCreate, onCreate builds the API client, error handler and helper beans, reads the extras
 * and calls setupServices. setContentView then triggers onViewChanged, which binds the views and
 * click handlers and calls initViews last. Methods meant for the UI thread are posted to a
 * main-looper Handler, and background methods run through BackgroundExecutor, so the fetch and
 * order calls stay off the main thread. The nested IntentBuilder_ writes the same extra keys that
 * readExtras reads.
 */
package com.bridalio.www.module.order.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.error.MainThreadErrorHandler;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.common.util.DeviceHelperFactory;

import java.io.Serializable;
import java.util.Map;

import lanritra.unity.Consignee;
import lanritra.unity.Food;
import lanritra.unity.OrderInfo;
import lanritra.unity.Seller;
import lanritra.unity.SellerInfo;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfirmOrderAty_
    extends ConfirmOrderAty
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity's view-bound listeners; notifying it runs onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler used to post UI-thread work from background tasks.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier while init_ runs makes the listener registration
        // land here; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate notifies onViewChanged, so initViews runs after
        // setupServices and after the extras are read.
        setContentView(R.layout.ac_confirm_order);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Concrete objects for the annotated fields; setupServices relies on orderApi and
        // restErrorHandler being set first.
        orderApi = new ShopApiClient(this);
        restErrorHandler = MainThreadErrorHandler.create(this);
        userSession = UserSessionFactory .getInstance(this);
        responseChecker = DeviceHelperFactory .getInstance(this);
        // Extras are read before setupServices and before initViews, which uses seller.
        readExtras();
        setupServices();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so views are rebound whichever one is used.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ConfirmOrderAty_.IntentBuilder_ intentBuilder(Context context) {
        return new ConfirmOrderAty_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The platform dispatches onBackPressed only from SDK 5, so below that the back key calls
        // it here on its first press (repeat count 0); the event is passed on to super in every
        // case.
        int sdk = SdkVersionHelper.getSdkInt();
        if (sdk < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up each bound view by id; an id missing from the layout leaves its field null.
        rootView = ((FrameLayout) hasViews.findViewById(R.id.root_view));
        llSendPrice = ((LinearLayout) hasViews.findViewById(R.id.ll_send_price));
        tvName = ((TextView) hasViews.findViewById(R.id.tv_name));
        containerFood = ((LinearLayout) hasViews.findViewById(R.id.contianer_food));
        etMark = ((EditText) hasViews.findViewById(R.id.et_mark));
        tvDiscountName = ((TextView) hasViews.findViewById(R.id.tv_discout_name));
        tvSubmit = ((TextView) hasViews.findViewById(R.id.tv_submit));
        tvDiscountPrice = ((TextView) hasViews.findViewById(R.id.tv_discout_price));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        tvAddress = ((TextView) hasViews.findViewById(R.id.tv_address));
        tvTotalPrice = ((TextView) hasViews.findViewById(R.id.tv_total_price));
        tvSendPrice = ((TextView) hasViews.findViewById(R.id.tv_send_price));
        tvDiscountTotalPrice = ((TextView) hasViews.findViewById(R.id.tv_discount_total_price));
        tvPhone = ((TextView) hasViews.findViewById(R.id.tv_phone));
        containerDiscount = ((LinearLayout) hasViews.findViewById(R.id.contianer_discount));
        {
            // Tapping the address row opens consignee selection; the null check skips layouts
            // without that view.
            View view = hasViews.findViewById(R.id.ll_address);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ConfirmOrderAty_.this.selectConsignee();
                    }

                }
                );
            }
        }
        {
            // The submit button triggers submit.
            View view = hasViews.findViewById(R.id.tv_submit);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ConfirmOrderAty_.this.submit();
                    }

                }
                );
            }
        }
        // Called last so initViews sees every bound view.
        initViews();
    }

    /**
     * A missing bundle or key leaves the field unchanged, so totalPrice stays 0.0 when never
     * passed.
     */
    private void readExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ == null) {
            return ;
        }
        if (extras_.containsKey("m_cartMap")) {
            cartMap = ((Map) extras_.getSerializable("m_cartMap"));
        }
        if (extras_.containsKey("m_seller")) {
            seller = ((Seller) extras_.getParcelable("m_seller"));
        }
        if (extras_.containsKey("m_totalPrice")) {
            totalPrice = extras_.getDouble("m_totalPrice");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Replacing the intent re-reads the extras, so the fields follow the new intent.
        readExtras();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  40 :
                // A null result intent or bundle becomes an empty bundle, so onConsigneeResult
                // gets a null consignee rather than failing here.
                Bundle extras_ = ((data!= null)&&(data.getExtras()!= null))?data.getExtras():new Bundle();
                onConsigneeResult(resultCode, data, ((Consignee) extras_.getParcelable("consignee")));
                break;
            default:
                break;
        }
    }

    /**
     * 订单提交
     * 
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ConfirmOrderAty_.IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ConfirmOrderAty_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        /**
         * These keys match the ones readExtras looks up.
         */
        public ConfirmOrderAty_.IntentBuilder_ withCartMap(Map<Food, Integer> cartMap) {
            return super.extra("m_cartMap", ((Serializable) cartMap));
        }

        public ConfirmOrderAty_.IntentBuilder_ withSeller(Seller seller) {
            return super.extra("m_seller", seller);
        }

        public ConfirmOrderAty_.IntentBuilder_ withTotalPrice(double totalPrice) {
            return super.extra("m_totalPrice", totalPrice);
        }

    }

    @Override
    public void showSellerInfo(final SellerInfo sellerInfo) {
        // Posting moves the call to the main thread, so loadSellerInfo's background task can call
        // it; even a main-thread caller gets it deferred.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ConfirmOrderAty_.super.showSellerInfo(sellerInfo);
            }

        }
        );
    }

    @Override
    public void onOrderCreated(final OrderInfo order) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ConfirmOrderAty_.super.onOrderCreated(order);
            }

        }
        );
    }

    @Override
    public void loadSellerInfo(final String sellerId) {
        // Runs the fetch on BackgroundExecutor; any throwable goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ConfirmOrderAty_.super.loadSellerInfo(sellerId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void createOrder() {
        // Same background dispatch for order creation.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ConfirmOrderAty_.super.createOrder();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
