/*
 * The account screen shows the saved user's details and links to the password and address screens.
 * After injection the REST client sends its errors to the shared handler, which reports back to
 * this activity. Log out runs in three steps: a loading dialog on the UI thread, the API call on a
 * background thread, and the check of the answer back on the UI thread.
 */
package com.bridalio.www.module.account.activitys;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bridalio.www.api.client.ApiClient;
import com.bridalio.www.base.view.BaseAty;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.util.PriceFormatter;
import com.bridalio.www.common.util.SessionHelper;
import com.bridalio.www.error.ErrorHandler;

import lanritra.unity.BaseUnity;
import lanritra.unity.db.UserDb;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * 账户信息：用户名、手机号，修改密码、收货地址、退出登录。
 * Started for request 10; a log out answers result 10, which makes MainAty refresh its tabs.
 */
@EActivity(R.layout.ac_account)
public class AccountAty extends BaseAty {

    @ViewById
    Toolbar toolbar;
    @ViewById(R.id.tv_name)
    TextView nameText;
    @ViewById(R.id.tv_phone)
    TextView phoneText;

    @Bean
    SessionManager userSession;
    @Bean
    SessionHelper responseChecker;
    @Bean
    ErrorHandler errorHandler;
    @RestService
    protected ApiClient apiClient;

    @AfterInject
    void init() {
        // Runs before any request, so REST failures reach errorHandler; setListener gives the
        // handler this screen to notify.
        apiClient.setRestErrorHandler(errorHandler);
        errorHandler.setListener(this);
    }

    @AfterViews
    void setupViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = initActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.account_title);
        }
        // With no saved user the name and phone fields keep their layout text.
        UserDb user = userSession.loadUser(this);
        if (user != null) {
            nameText.setText(user.name != null ? user.name : "");
            // The phone goes through PriceFormatter.formatPhone instead of being shown as stored.
            phoneText.setText(user.phone != null ? PriceFormatter.formatPhone(user.phone) : "");
        }
    }

    @Click(R.id.ll_modify_pw)
    void openModifyPassword() {
        ModifyPwAty_.intentBuilder(this).start();
    }

    @Click(R.id.ll_address)
    void openAddresses() {
        // Mode 0 opens the address list to manage it, not to pick an address.
        ConsigneeAty_.intentBuilder(this).withMode(0).start();
    }

    @Click(R.id.tv_logout)
    void logout() {
        showLoadingDialog(getString(R.string.account_logging_out));
        requestLogout();
    }

    @Background
    void requestLogout() {
        // Runs on a background thread; the token comes from the saved session.
        String json = apiClient.logout(userSession.loadToken(this));
        BaseUnity unity = null;
        try {
            // Malformed JSON leaves unity null, which checkResponse reports with a parse-error
            // toast.
            unity = new Gson().fromJson(json, BaseUnity.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        onLogoutResult(unity);
    }

    /**
     * The saved user is dropped only when the server confirmed the log out.
     */
    @UiThread
    void onLogoutResult(BaseUnity unity) {
        // The dialog is dismissed first, whatever the answer, so a failure never leaves the
        // spinner on screen.
        dismissLoadingDialog();
        if (responseChecker.checkResponse(this, unity)) {
            userSession.clearUser(this);
            // The launching intent is sent back as the result data.
            setResult(10, getIntent());
            finish();
        }
    }
}
