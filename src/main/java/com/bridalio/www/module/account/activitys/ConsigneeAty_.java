/*
 * Adds view binding, intent extras, result routing and thread switching on top of ConsigneeAty.
 * onCreate builds the services and reads mode and sellerId before the base onCreate runs.
 * setContentView then fires onViewChanged, which finds the views, wires the clicks and finally
 * calls setupViews. fetchAddresses, saveConsignee and removeConsignee run the base bodies on a
 * BackgroundExecutor thread. Their answers arrive through showAddresses, onSaved and onDeleted,
 * which are queued back to the main looper before the base versions run.
 */
package com.bridalio.www.module.account.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.common.util.DeviceHelperFactory;
import com.bridalio.www.error.MainThreadErrorHandler;

import lanritra.unity.BaseUnity;
import lanritra.unity.ConsigneeList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds extra reading, view binding, results and thread switching on top of ConsigneeAty. Start it
 * through intentBuilder(Context).withMode(..).withSellerId(..).
 */
public final class ConsigneeAty_
        extends ConsigneeAty
        implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered in init_ and calls them each time a content view is set on
     * this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so the result callbacks below always reach the base class on the
     * UI thread, whatever thread reports them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one, so the registration in init_ lands here.
        // The previous notifier comes back after super.onCreate, which limits the swap to this
        // call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after init_, so extras and services are ready when onViewChanged calls setupViews.
        setContentView(R.layout.ac_consignee);
    }

    /**
     * Order matters: the listener is registered first, then the client, error handler, session and
     * checker are built, then the extras are read, and only then does the base init() run with all
     * of them in place.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = new ShopApiClient(this);
        errorHandler = MainThreadErrorHandler.create(this);
        userSession = UserSessionFactory.getInstance(this);
        responseChecker = DeviceHelperFactory.getInstance(this);
        readExtras();
        init();
    }

    /**
     * All three overloads notify after the layout is set, so every later setContentView also
     * rebinds the fields and calls setupViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    /**
     * Entry point for callers: the builder stores mode and sellerId under the keys that readExtras
     * looks for.
     */
    public static ConsigneeAty_.IntentBuilder_ intentBuilder(Context context) {
        return new ConsigneeAty_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The platform only calls onBackPressed itself from API level 5, so on older devices the
        // first back press, without key repeats, is routed to it here.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id; an id absent from the layout leaves its field null. The
        // listener blocks below check for null before wiring anything.
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        rootView = ((FrameLayout) hasViews.findViewById(R.id.root_view));
        listView = ((ListView) hasViews.findViewById(R.id.listview));
        listSection = hasViews.findViewById(R.id.ll_list);
        editSection = hasViews.findViewById(R.id.sv_edit);
        nameEdit = ((EditText) hasViews.findViewById(R.id.et_name));
        phoneEdit = ((EditText) hasViews.findViewById(R.id.et_phone));
        maleRadio = ((RadioButton) hasViews.findViewById(R.id.rb_male));
        femaleRadio = ((RadioButton) hasViews.findViewById(R.id.rb_female));
        positionText = ((TextView) hasViews.findViewById(R.id.tv_position));
        addressEdit = ((EditText) hasViews.findViewById(R.id.et_address));
        // A tap on a row hands only its position to onConsigneeClick; the parent, view and id are
        // not passed on.
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ConsigneeAty_.this.onConsigneeClick(position);
                }

            });
        }
        {
            // The add button opens an empty entry through addConsignee.
            View view = hasViews.findViewById(R.id.tv_add);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ConsigneeAty_.this.addConsignee();
                    }

                });
            }
        }
        {
            // tv_position is bound above as positionText and is also the click target that starts
            // pickPosition.
            View view = hasViews.findViewById(R.id.tv_position);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ConsigneeAty_.this.pickPosition();
                    }

                });
            }
        }
        {
            // The save button runs the base save(), which validates and submits the form.
            View view = hasViews.findViewById(R.id.tv_save);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ConsigneeAty_.this.save();
                    }

                });
            }
        }
        // Runs last, so setupViews sees every bound field and listener.
        setupViews();
    }

    /**
     * A key absent from the extras leaves its field as it was, so a value from an earlier intent
     * survives a new intent that lacks it. With no extras at all, neither field changes.
     */
    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("m_mode")) {
                mode = extras_.getInt("m_mode");
            }
            if (extras_.containsKey("m_sellerId")) {
                sellerId = extras_.getString("m_sellerId");
            }
        }
    }

    /**
     * Re-reads the extras so that mode and sellerId follow any intent that replaces the current
     * one.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readExtras();
    }

    /**
     * Only request code 30 is acted on; its result code and data go to onPositionResult. Any other
     * code is left to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 30:
                onPositionResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Posting queues the call even when it is already on the main thread, so the list is shown on
     * a later loop pass, not at once.
     */
    @Override
    public void showAddresses(final ConsigneeList list) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ConsigneeAty_.super.showAddresses(list);
            }

        });
    }

    /**
     * A save answer reaches the base onSaved on the main thread, in the order in which answers
     * were posted.
     */
    @Override
    public void onSaved(final BaseUnity unity) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ConsigneeAty_.super.onSaved(unity);
            }

        });
    }

    /**
     * The id is captured together with the answer, so the base class still knows which entry the
     * delete concerned when the posted call runs.
     */
    @Override
    public void onDeleted(final BaseUnity unity, final String id) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ConsigneeAty_.super.onDeleted(unity, id);
            }

        });
    }

    /**
     * Returns at once; the base fetch runs on an executor thread with no delay. Any Throwable goes
     * to the default uncaught-exception handler instead of being lost inside the executor.
     */
    @Override
    public void fetchAddresses() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ConsigneeAty_.super.fetchAddresses();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The seven arguments are final so that the task passes on exactly the values given at call
     * time.
     */
    @Override
    public void saveConsignee(final String id, final String name, final String phone, final String sex,
                              final String latLng, final String position, final String address) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ConsigneeAty_.super.saveConsignee(id, name, phone, sex, latLng, position, address);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Like the save, the delete runs off the main thread, and its answer comes back through
     * onDeleted.
     */
    @Override
    public void removeConsignee(final String id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ConsigneeAty_.super.removeConsignee(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds intents that target this class, so the extras reading and binding above always run.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ConsigneeAty_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, ConsigneeAty_.class);
        }

        /**
         * Passes straight through; the request code reaches the activity that owns the builder's
         * context.
         */
        @Override
        public void startForResult(int requestCode) {
            super.startForResult(requestCode);
        }

        /**
         * 0 manages the addresses, 1 picks one (result 40) for an order.
         */
        public ConsigneeAty_.IntentBuilder_ withMode(int mode) {
            return super.extra("m_mode", mode);
        }

        /**
         * Stored under m_sellerId, the key readExtras copies into sellerId.
         */
        public ConsigneeAty_.IntentBuilder_ withSellerId(String sellerId) {
            return super.extra("m_sellerId", sellerId);
        }
    }
}
