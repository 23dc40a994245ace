/*
 * Password-change screen. submit reads the old, new and confirmation passwords and stops at the
 * first empty one. It then shows a loading dialog and hands off to a background call, which sends
 * the session token and all three values and parses the JSON answer into a BaseUnity. The result
 * returns on the UI thread, which closes the dialog and, if the checker accepts the answer, shows
 * a success toast and closes the screen. REST errors go through mainThreadErrorHandler, which
 * reports back to this activity.
 */
package com.bridalio.www.module.account.activitys;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.com.eetao.wm.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bridalio.www.api.client.ApiClient;
import com.bridalio.www.base.view.BaseAty;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.util.PriceFormatter;
import com.bridalio.www.common.util.SessionHelper;
import com.bridalio.www.common.util.ToastUtil;
import com.bridalio.www.common.views.MyClearEdit;
import com.bridalio.www.error.ErrorHandler;

import lanritra.unity.BaseUnity;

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
 * 修改密码：原密码、新密码、确认新密码。新密码与确认是否一致由服务器判断。
 */
@EActivity(R.layout.ac_modify_pw)
public class ModifyPwAty extends BaseAty {

    /**
     * Bound by view id once the layout is set; the three fields are read only in submit.
     */
    @ViewById(R.id.et_password)
    MyClearEdit passwordEdit;
    @ViewById(R.id.et_new_pw)
    MyClearEdit newPasswordEdit;
    @ViewById(R.id.et_comfirm_pw)
    MyClearEdit confirmPasswordEdit;
    @ViewById(R.id.tv_submit)
    View submitView;
    @ViewById
    Toolbar toolbar;

    /**
     * Injected helpers: the session supplies the token, and responseChecker judges whether the
     * server accepted the change.
     */
    @Bean
    SessionManager userSession;
    @Bean
    SessionHelper responseChecker;
    @Bean
    ErrorHandler mainThreadErrorHandler;
    @RestService
    protected ApiClient apiClient;

    /**
     * Runs after injection and before the views exist. It links the client's errors to the handler
     * and makes this activity the handler's listener.
     */
    @AfterInject
    void init() {
        apiClient.setRestErrorHandler(mainThreadErrorHandler);
        mainThreadErrorHandler.setListener(this);
    }

    /**
     * Runs once the views are bound; the title is set only when initActionBar returns a bar.
     */
    @AfterViews
    void setupViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = initActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.modify_pw_title);
        }
    }

    /**
     * Each check passes its field's hint string to isEmptyInput. A true result for the first empty
     * field ends submit before any dialog or request.
     */
    @Click(R.id.tv_submit)
    void submit() {
        String orignPassword = passwordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        if (PriceFormatter.isEmptyInput(this, orignPassword, R.string.modify_pw_old_hint)) {
            return;
        }
        if (PriceFormatter.isEmptyInput(this, newPassword, R.string.modify_pw_new_hint)) {
            return;
        }
        if (PriceFormatter.isEmptyInput(this, confirmPassword, R.string.modify_pw_confirm_hint)) {
            return;
        }
        // The dialog is shown before the background call; onPasswordUpdated is the only place that
        // dismisses it.
        showLoadingDialog(getString(R.string.account_submitting));
        submitPasswords(orignPassword, newPassword, confirmPassword);
    }

    /**
     * Runs off the main thread. JSON that cannot be parsed leaves unity null, and that null still
     * reaches onPasswordUpdated so the dialog closes.
     */
    @Background
    void submitPasswords(String orignPassword, String newPassword, String confirmPassword) {
        String json = apiClient.updatePassword(userSession.loadToken(this), orignPassword, newPassword, confirmPassword);
        BaseUnity unity = null;
        try {
            unity = new Gson().fromJson(json, BaseUnity.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        onPasswordUpdated(unity);
    }

    /**
     * A null unity (no answer) only closes the dialog; the error handler has already told the user.
     */
    @UiThread
    void onPasswordUpdated(BaseUnity unity) {
        dismissLoadingDialog();
        // Any answer that checkResponse does not accept leaves the screen open with the typed
        // values, ready for another try.
        if (responseChecker.checkResponse(this, unity)) {
            ToastUtil.show(this, R.string.modify_pw_success);
            finish();
        }
    }
}
