/*
 * Login screen offering account and password, SMS-code login (through PhoneLoginAty_), QQ and
 * WeChat sign-in. Every path ends in the same chain: a background REST login returns a JSON
 * string, handleLoginResponse parses it to BaseUnity, onLoginResult checks it on the UI thread,
 * fetchUserInfo loads the member profile in the background, and onUserInfoResult saves the user,
 * returns result code 10, broadcasts ACTION_LOGIN_OK and finishes. QQ sign-in first passes through
 * the Tencent SDK in two stages: qqLoginListener stores the token, then userInfoListener supplies
 * the nickname for loginByThirdParty. WeChat sign-in comes back as a broadcast carrying an auth
 * code. The loading dialog shown before a request is dismissed on each failure branch.
 */
package com.bridalio.www.module.login.activitys;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.stat.agent.StatAgent;
import com.google.gson.Gson;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.bridalio.www.api.client.ApiClient;
import com.bridalio.www.error.ErrorHandler;
import com.bridalio.www.base.browser.GeneralBrowserAty_;
import com.bridalio.www.base.view.BaseAty;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.util.NetworkChecker;
import com.bridalio.www.common.util.PriceFormatter;
import com.bridalio.www.common.util.SessionHelper;
import com.bridalio.www.module.login.listener.QqAuthListener;
import com.bridalio.www.module.login.listener.QqLoginListener;
import com.bridalio.www.module.register.activitys.PhoneRegisterAty_;

import lanritra.unity.BaseUnity;
import lanritra.unity.User;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
@EActivity(R.layout.ac_login)
public class LoginAty extends BaseAty {
    @Extra
    String myMessage;
    @ViewById
    EditText accountInput;
    @ViewById
    EditText passwordInput;
    @ViewById
    Toolbar toolbar;
    @ViewById
    View submitButton;
    @ViewById
    View findPasswordView;
    @ViewById
    View wechatLoginView;
    @ViewById
    View qqLoginView;
    @ViewById
    View otherLoginContainer;
    @ViewById
    TextView phoneLoginView;
    @Bean
    SessionManager userStore;
    @Bean
    SessionHelper loginValidator;
    @Bean
    ErrorHandler errorHandler;
    @RestService
    protected ApiClient restClient;

    /**
     * Created in initViews only when the WeChat app id is not "0"; onWechatLoginClicked uses it
     * directly.
     */
    IWXAPI wxApi;
    /**
     * Static so the static saveQqToken can reach it; every initViews call replaces it, so all
     * instances share the most recently created client.
     */
    public static Tencent tencentClient;

    /**
     * Routes REST failures to errorHandler, which reports back through this activity's onError;
     * the REST client must exist before this runs.
     */
    @AfterInject
    void initRest() {
        restClient.setRestErrorHandler(errorHandler);
        errorHandler.setListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ab_login, menu);
        return true;
    }

    /**
     * Uses request code 10, the same as phone login, so both results arrive in onRegisterResult.
     */
    @OptionsItem(R.id.ac_register)
    void onRegisterClicked() {
        PhoneRegisterAty_.intentBuilder(this).startForResult(10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for these two request codes are passed to the Tencent SDK, which delivers the
        // outcome to qqLoginListener; every request code still reaches super, where code 10 is
        // handled.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * First stage of QQ sign-in: on success it stores the token and asks for the user's profile;
     * on failure it only dismisses the loading dialog.
     */
    IUiListener qqLoginListener = new QqAuthListener(LoginAty.this) {
        @Override
        protected void onLoginFailed() {
            LoginAty.this.dismissLoadingDialog();
        }

        @Override
        protected void onAuthComplete(JSONObject object) {
            saveQqToken(object);
            requestQqUserInfo();
        }
    };

    /**
     * Second stage of QQ sign-in: the profile arrives as a JSONObject and is handed to
     * onQqUserInfo, which runs on the UI thread; error and cancel show a toast through
     * QqLoginListener and then dismiss the dialog.
     */
    IUiListener userInfoListener = new QqLoginListener(LoginAty.this) {
        @Override
        public void onComplete(Object o) {
            onQqUserInfo((JSONObject) o);
        }

        @Override
        protected void onLoginFailed() {
            LoginAty.this.dismissLoadingDialog();
        }
    };

    UserInfo userInfo;

    /**
     * Reads access_token, expires_in and openid; a missing key makes getString throw, and a null
     * tencentClient throws as well, and both are caught and printed with nothing stored. The token
     * and open id are applied only when all three are non-empty, so an empty openid leaves the
     * client unchanged.
     */
    public static void saveQqToken(JSONObject object) {
        try {
            String token = object.getString("access_token");
            String expires = object.getString("expires_in");
            String openId = object.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                tencentClient.setAccessToken(token, expires);
                tencentClient.setOpenId(openId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires the session stored by saveQqToken; if the session is not valid it returns without
     * sending any request.
     */
    void requestQqUserInfo() {
        if (tencentClient != null && tencentClient.isSessionValid()) {
            userInfo = new UserInfo(this, tencentClient.getQQToken());
            userInfo.getUserInfo(userInfoListener);
        }
    }

    @AfterViews
    void initViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = initActionBar();

        errorHandler.setListener(this);

        if (actionBar != null) {
            actionBar.setTitle("登录");
        }

        // The QQ button and the Tencent client exist only when the QQ app id is not "0";
        // onQqLoginClicked relies on tencentClient being set here.
        if (!"0".equals("YOUR_QQ_APP_ID")) {
            qqLoginView.setVisibility(View.VISIBLE);
            // 初始化腾讯开放平台的Tencent对象
            tencentClient = Tencent.createInstance("YOUR_QQ_APP_ID", LoginAty.this);
        }
        if (!"YOUR_WECHAT_APP_ID".equals("0")) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            wechatLoginView.setVisibility(View.VISIBLE);
        }
        // When both app ids are "0", the whole third-party login area is hidden.
        if ("0".equals("YOUR_QQ_APP_ID") && "YOUR_WECHAT_APP_ID".equals("0")) {
            otherLoginContainer.setVisibility(View.GONE);
        }

    }

    @CheckedChange
    void onShowPasswordToggled(boolean isChecked) {
        // 用于控制密码是否可见
        if (isChecked) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can move the cursor, so it is put back at the end of the typed
        // text.
        passwordInput.setSelection(passwordInput.getText().toString().length());
    }

    @Click
    void onPhoneLoginClicked() {
        PhoneLoginAty_.intentBuilder(this).startForResult(10);
    }

    @Click
    void onLoginClicked(View view) {
        // Nothing happens when checkNetwork fails. isEmptyInput shows the given message and
        // returns true for empty input, which aborts before the dialog is shown.
        if (NetworkChecker.checkNetwork(this, true)) {
            String account = accountInput.getText().toString();
            String password = passwordInput.getText().toString();
            if (PriceFormatter.isEmptyInput(this, account, R.string.err_no_name)) {
                return;
            }
            if (PriceFormatter.isEmptyInput(this, password, R.string.err_no_password)) {
                return;
            }
            // The dialog is shown before the background call and stays open until the chain ends
            // or fails.
            showLoadingDialogRes(R.string.logining);
            loginByPassword(account, password);
        }
    }

    @Click
    void onForgotPasswordClicked() {
        GeneralBrowserAty_.intentBuilder(this).title("找回密码")
                .url("http://wm.shop.example/index.php?mod=wap&code=get_password").start();
    }

    @Click
    void onWechatLoginClicked() {
        // The WeChat response is not delivered here; the auth code comes back to this activity
        // through the ACTION_WX_LOGIN_OK broadcast handled by onWxLoginBroadcast.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxApi.sendReq(req);
    }

    @Click
    void onQqLoginClicked() {
        // With an already valid session nothing happens: no dialog and no login request.
        if (!tencentClient.isSessionValid()) {
            showLoadingDialogRes(R.string.logining);
            tencentClient.login(this, "all", qqLoginListener);
        }
    }

    @UiThread
    void onQqUserInfo(JSONObject object) {
        // Login proceeds only when the profile has a nickname; the open id comes from the client
        // set in saveQqToken.
        if (object.has("nickname")) {
            try {
                loginByThirdParty(object.getString("nickname"), tencentClient.getOpenId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Background
    void loginByThirdParty(final String nickname, final String openId) {
        // Each login call passes the stored token first, followed by the credentials for that
        // method.
        String resString = restClient.tencentLogin(userStore.loadToken(this), openId, nickname);
        handleLoginResponse(resString);
    }

    @Background
    void loginByWechatCode(String code) {
        String resString = restClient.wechatLogin(userStore.loadToken(this), code);
        handleLoginResponse(resString);
    }

    @Background
    void loginByPassword(String account, String password) {
        String resString = restClient.login(userStore.loadToken(this), account, password);
        handleLoginResponse(resString);
    }

    /**
     * Runs on the background thread of the caller. A null response only dismisses the dialog;
     * otherwise the parsed BaseUnity goes to the UI thread.
     */
    void handleLoginResponse(String resString) {
        if (resString != null) {
            onLoginResult(new Gson().fromJson(resString, BaseUnity.class));
        } else {
            dismissLoadingDialog();
        }
    }

    @UiThread
    void onLoginResult(BaseUnity result) {
        // On success the dialog stays open while the profile is fetched.
        if (loginValidator.checkResponse(this, result)) {
            fetchUserInfo();
        } else {
            dismissLoadingDialog();
        }
    }

    @Background
    void fetchUserInfo(){
        String resString = restClient.getMemberInfo(userStore.loadToken(this));
        if (resString != null) {
            onUserInfoResult(new Gson().fromJson(resString, User.class));
        } else {
            dismissLoadingDialog();
        }
    }

    @UiThread
    void onUserInfoResult(User result) {
        // On success the user data is saved and result code 10 is set before finishing; the dialog
        // is dismissed whether or not the check passes.
        if (loginValidator.checkResponse(this, result)) {
            userStore.saveUser(this, result.getData());
            setResult(10, getIntent());
            sendBroadcast(new Intent("com.bridalio.www.ACTION_LOGIN_OK"));
            finish();
        }
        dismissLoadingDialog();
    }

    @Receiver(actions = "com.bridalio.www.ACTION_WX_LOGIN_OK")
    protected void onWxLoginBroadcast(Intent intent) {
        String code = intent.getStringExtra("com.bridalio.www.EXTRA_ARG");
        // A broadcast without a code is ignored.
        if (code != null) {
            loginByWechatCode(code);
        }
    }

    @OnActivityResult(10)
    void onRegisterResult(int resultCode) {
        // Result code 10 from a child screen means the user is signed in (PhoneLoginAty sets it on
        // success), so it is passed on to the caller and this screen closes.
        if (resultCode == 10) {
            setResult(10, getIntent());
            finish();
        }
    }

    @Override
    public void onError() {
        // Called by errorHandler when a REST call fails.
        onParseError();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatAgent.onPause(this);
    }
}
