/*
 * Shows the account tab: a guest or member profile panel, a menu of account and seller pages, and
 * a daily sign-in. initViews fills the profile from the stored user and binds swipe refresh.
 * Refreshing, or an order-change broadcast, fetches the member info in the background, saves it
 * through accountManager and redraws the profile. Menu entries need a logged-in user and otherwise
 * open the login screen; most of them open a web page built by openBrowser with the user's token.
 * Sign-in runs in the background and shows the server's message in a dialog that is created on
 * first use.
 */
package com.bridalio.www.module.main.tabs;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.google.gson.Gson;
import com.bridalio.www.api.client.ApiClient;
import com.bridalio.www.error.ErrorHandler;
import com.bridalio.www.error.ViewCallback;
import com.bridalio.www.base.browser.GeneralBrowserAty_;
import com.bridalio.www.base.view.BaseSwipFragment;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.util.PriceFormatter;
import com.bridalio.www.common.util.SessionHelper;
import com.bridalio.www.common.views.MessageDialog;
import com.bridalio.www.common.views.listener.LoadCallback;
import com.bridalio.www.module.account.activitys.AccountAty_;
import com.bridalio.www.module.login.activitys.LoginAty_;

import lanritra.unity.Result;
import lanritra.unity.User;
import lanritra.unity.db.UserDb;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EFragment(R.layout.fgt_main_my)
public class MyFragment extends BaseSwipFragment implements ViewCallback, LoadCallback {

    /**
     * Created on first use by getSignDialog and reused for every later sign-in.
     */
    MessageDialog signDialog;

    @ViewById
    View headerView;
    @ViewById
    View guestPanel;
    @ViewById
    View memberPanel;

    @ViewById
    View guestHint;
    @ViewById
    View memberFooter;
    @ViewById
    View sellerEntry;
    @ViewById
    TextView nameText;
    @ViewById
    TextView phoneText;
    @ViewById
    TextView moneyText;
    @ViewById
    TextView scoresText;
    @ViewById
    TextView tipText;
    @ViewById
    TextView orderEntry;
    @ViewById
    TextView fundEntry;
    @ViewById
    SwipeRefreshLayout refreshLayout;

    @Bean
    SessionManager accountManager;
    @Bean
    SessionHelper responseChecker;
    @Bean
    ErrorHandler errorHandler;
    @RestService
    protected ApiClient restClient;

    /**
     * Runs before the views exist, so REST failures reach onError.
     */
    @AfterInject
    void initRest() {
        restClient.setRestErrorHandler(errorHandler);
        errorHandler.setListener(this);
    }

    @AfterViews
    void initViews() {
        errorHandler.setListener(this);
        if (accountManager.hasUser(getActivity()))
            updateProfileViews();
        if (!"0".equals("0")) {
            orderEntry.setVisibility(View.VISIBLE);
            fundEntry.setVisibility(View.VISIBLE);
        }
        bindSwipeRefresh(refreshLayout);
    }

    @Click({R.id.ll_my_balance, R.id.tv_comfirm_order, R.id.lv_my_accout, R.id.tv_every_sign,
            R.id.tv_seller_receiver, R.id.ll_my_score, R.id.tv_seller_function, R.id.tv_score_market})
    void onMenuClick(View view) {
        // Every menu action needs a logged-in user; otherwise the login screen opens with request
        // code 10, the same code the account screen uses.
        if (accountManager.hasUser(getActivity())) {
            switch (view.getId()) {
                case R.id.ll_my_balance:
                    openBrowser("index.php?mod=wap&code=recharge&appcode=", R.string.add_balance);
                    break;
                case R.id.ll_my_score:
                // The score panel and the score market open the same page.
                case R.id.tv_score_market:
                    openBrowser("index.php?mod=creditmall&code=goods&op=list&3g=1&appcode=", R.string.main_my_integral);
                    break;
                case R.id.lv_my_accout:
                    AccountAty_.intent(getActivity()).startForResult(10);
                    break;
                case R.id.tv_comfirm_order:
                    openBrowser("?mod=waimai&code=seller_order_list&appcode=", R.string.seller_function);
                    break;
                case R.id.tv_every_sign:
                    // The loading dialog shown here is dismissed by showSignResult, or by signIn
                    // when the response is null.
                    showLoadingDialogRes(R.string.signing);
                    signIn();
                    break;
                case R.id.tv_seller_function:
                    openBrowser("m.php?mod=seller&code=h5_fund&appcode=", R.string.seller_function);
                    break;
                case R.id.tv_seller_receiver:
                    openBrowser("index.php?mod=wap&code=proceeds&appcode=", R.string.seller_receiver);
                    break;
            }
        } else {
            LoginAty_.intentBuilder(getActivity()).startForResult(10);
        }
    }

    @Click
    void openPartnerSite() {
        GeneralBrowserAty_.intent(this).title(getString(R.string.haoyebao_tip)).url("http://partner.example/m.html").start();
    }

    @Click
    void openCommunity() {
        GeneralBrowserAty_.intent(this).title(getString(R.string.ttcommunity_tip)).url("http://community.example/").start();
    }

    @Receiver(actions = "com.bridalio.www.ACTION_ORDER_CHANGE")
    void onOrderChanged() {
        loadUserInfo();
    }

    @Background
    void signIn() {
        // Sends the stored token and the stored user's id; this is reached only from onMenuClick
        // after hasUser has passed.
        String json = restClient.signIn(accountManager.loadToken(getActivity()), accountManager.loadUser(getActivity()).id);
        if (json != null) {
            Result result = new Gson().fromJson(json, Result.class);
            showSignResult(result);
        } else {
            // A null response skips the dialog and only clears the loading state.
            dismissLoadingDialog();
        }
    }

    @UiThread
    void showSignResult(Result result) {
        if (getActivity() == null) {
            return;
        }
        // The result dialog appears only when the response passes checkResponse; the loading
        // dialog is dismissed either way.
        if (responseChecker.checkResponse(getActivity(), result)) {
            getSignDialog().setMessageText(result.getData().result);
            getSignDialog().show();
        }
        dismissLoadingDialog();
    }

    // opens a page of the web site with the app code and the user's token appended
    void openBrowser(String base, int title) {
		// Each base ends with "appcode=", so the app code fills that parameter and the token
		// follows as its own parameter.
		String url = "https://takeout.example/" + base + "YOUR_APP_CODE" + "&token=" + accountManager.loadToken(getActivity());
        android.util.Log.e("MyFgt", "LOCAL_URL:https://takeout.example/");
        android.util.Log.e("MyFgt", "base:" + base);
        GeneralBrowserAty_.intent(getActivity()).url(url).title(getResources().getString(title)).start();
    }

    /**
     * Redraws the profile from the stored user without a network request.
     */
    public void refreshProfile() {
        updateProfileViews();
    }

    void updateProfileViews() {
        if (accountManager.hasUser(getActivity())) {
            UserDb user = accountManager.loadUser(getActivity());
            // The seller entry appears when role_type is "seller" or role_id is "6"; a null
            // role_id hides it even when the role type is seller.
            if (user.role_id != null && ("seller".equals(user.role_type) || user.role_id.equals("6"))) {
                sellerEntry.setVisibility(View.VISIBLE);
            } else {
                sellerEntry.setVisibility(View.GONE);
            }
            nameText.setText(user.name != null ? user.name : "");
            // A missing phone shows as an empty string, and a missing money value is passed to
            // PriceFormatter.format as an empty string.
            phoneText.setText(user.phone != null ? PriceFormatter.formatPhone(user.phone) : "");
            moneyText.setText(PriceFormatter.format(user.money != null ? user.money : ""));
            // Member state hides the guest panel and hint and shows the member panel and footer;
            // the else branch does the exact reverse.
            guestPanel.setVisibility(View.GONE);
            memberPanel.setVisibility(View.VISIBLE);
            scoresText.setText(user.scores);
            guestHint.setVisibility(View.GONE);
            memberFooter.setVisibility(View.VISIBLE);
        } else {
            nameText.setText(getResources().getString(R.string.login_register));
            phoneText.setText(getResources().getString(R.string.login_tip));
            guestPanel.setVisibility(View.VISIBLE);
            memberPanel.setVisibility(View.GONE);
            guestHint.setVisibility(View.VISIBLE);
            memberFooter.setVisibility(View.GONE);
        }
    }

    @Background
    void loadUserInfo() {
        // The token alone identifies the member; this runs on swipe refresh when a user is logged
        // in and on the order-change broadcast.
        String json = restClient.getMemberInfo(accountManager.loadToken(getActivity()));
        if (json != null)
            showUserInfo(new Gson().fromJson(json, User.class));
        else
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
    }

    @UiThread
    void showUserInfo(User user) {
        if (getActivity() == null) {
            return;
        }
        // A valid response is saved first, so updateProfileViews reads the new values from
        // accountManager.
        if (responseChecker.checkResponse(getActivity(), user)) {
            accountManager.saveUser(getActivity(), user.getData());
            updateProfileViews();
        }
        // Stops the spinner whether or not the response was accepted.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Built once with a title, dismissal on an outside tap and no buttons; this fragment is its
     * callback, so onPaySuccess and onCancel both close it.
     */
    MessageDialog getSignDialog() {
        if (signDialog == null) {
            signDialog = new MessageDialog(getActivity());
            signDialog.setTitleText(getString(R.string.every_sign));
            signDialog.setCanceledOnTouchOutside(true);
            signDialog.setCallback(this);
            signDialog.setButtonVisibility(View.GONE);
        }
        return signDialog;
    }

    @Override
    public void onPaySuccess() {
        getSignDialog().dismiss();
    }

    @Override
    public void onCancel() {
        getSignDialog().dismiss();
    }

    @Override
    protected void onSwipeRefresh() {
        // A guest has nothing to reload, so the spinner is stopped at once.
        if (accountManager.hasUser(getActivity()))
            loadUserInfo();
        else
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void onError() {
        refreshLayout.setRefreshing(false);
    }

}
