/*
 * SMS-code login screen. The user enters a phone number and solves an image captcha to request a
 * text code, then submits the phone number and the code. Requesting a code runs onGetCodeClicked,
 * then requestSmsCode in the background, then onSmsCodeResult, which starts a 60-second countdown
 * that disables the button. Login follows the same chain as LoginAty: loginWithSmsCode,
 * onLoginResult, fetchUserInfo and onUserInfoResult, which saves the user and returns result code
 * 10 to the caller. The loading dialog is dismissed on every failure branch.
 */
package com.bridalio.www.module.login.activitys;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.stat.agent.StatAgent;
import com.google.gson.Gson;
import com.bridalio.www.api.client.ApiClient;
import com.bridalio.www.error.ErrorHandler;
import com.bridalio.www.base.browser.GeneralBrowserAty_;
import com.bridalio.www.base.view.BaseAty;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.url.ApiUrls;
import com.bridalio.www.common.util.NetworkChecker;
import com.bridalio.www.common.util.PriceFormatter;
import com.bridalio.www.common.util.SessionHelper;
import com.bridalio.www.common.util.ToastUtil;
import com.bridalio.www.common.views.MyClearEdit;

import lanritra.unity.BaseUnity;
import lanritra.unity.User;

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
 * 手机验证码登录页面
 */
@EActivity(R.layout.ac_phone_login)
public class PhoneLoginAty extends BaseAty {
    @ViewById
    ImageView captchaImage;
    @ViewById
    MyClearEdit phoneInput;
    @ViewById
    MyClearEdit captchaInput;
    @ViewById
    MyClearEdit smsCodeInput;
    @ViewById
    View submitView;
    @ViewById
    TextView getCodeButton;
    @ViewById
    TextView protocolText;
    @ViewById
    Toolbar toolbar;
    @Bean
    SessionManager userStore;
    @Bean
    SessionHelper loginValidator;
    @Bean
    ErrorHandler errorHandler;

    /**
     * Set in initViews and reused by refreshCaptcha, so a captcha refresh depends on initViews
     * having run.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Null until the first code is sent; each successful request creates a new timer.
     */
    private CountDownTimer countDownTimer;
    @RestService
    protected ApiClient restClient;

    @AfterInject
    void initRest() {
        restClient.setRestErrorHandler(errorHandler);
        errorHandler.setListener(this);
    }

    @AfterViews
    void initViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = initActionBar();
        errorHandler.setListener(this);
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.login_by_sms));
        }
        // Memory and disk caching are off, so every display downloads a fresh captcha from the
        // same URL; RGB_565 uses two bytes per pixel instead of the four ARGB_8888 uses.
        displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT).cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
            .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(ApiUrls.getSeccodeUrl(), captchaImage, displayOptions);

        // quick_login_tip must contain 《用户协议》. The clickable span runs from that marker to the end
        // of the text, and a missing marker would give indexOf -1, which setSpan rejects.
        String protocolString = getString(R.string.quick_login_tip);
        SpannableStringBuilder builder = new SpannableStringBuilder(protocolString);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                GeneralBrowserAty_.intentBuilder(PhoneLoginAty.this)
                    .title(getResources().getString(R.string.user_protocol))
                    .url(ApiUrls.getAgreementUrl()).start();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.main_theme));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, protocolString.indexOf("《用户协议》"), protocolString.length(),
            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        protocolText.setText(builder);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
        // highlight stops the text from flashing when it is tapped.
        protocolText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Click
    void refreshCaptcha() {
        imageLoader.displayImage(ApiUrls.getSeccodeUrl(), captchaImage, displayOptions);
    }

    @Click
    void onGetCodeClicked() {
        // Checks run in order: a non-empty phone number, exactly 11 characters (a 10-digit entry
        // shows please_write_right_phone), then a non-empty captcha; there is no network check
        // here.
        final String phone = phoneInput.getText().toString();
        if (PriceFormatter.isEmptyInput(this, phone, R.string.register_phone_hint)) {
            return;
        }
        if (phone.length() != 11) {
            ToastUtil.show(PhoneLoginAty.this, getResources().getString(R.string.please_write_right_phone));
            return;
        }
        String captcha = captchaInput.getText().toString();
        if (PriceFormatter.isEmptyInput(this, captcha, R.string.register_image_code_hint)) {
            return;
        }
        postLoadingDialog("正在获取验证码...");
        requestSmsCode(phone, captcha);
    }

    @Background
    void requestSmsCode(String phone, String captcha) {
        String resString = restClient.sendVerifyCode(userStore.loadToken(this), phone, captcha);
        // A null response only dismisses the dialog; the button stays enabled so the user can try
        // again.
        if (resString == null) {
            dismissLoadingDialog();
        } else {
            onSmsCodeResult(new Gson().fromJson(resString, BaseUnity.class));
        }
    }

    @UiThread
    void onSmsCodeResult(BaseUnity result) {
        if (loginValidator.checkResponse(this, result)) {
            getCodeButton.setEnabled(false);
            // Sixty seconds with one-second ticks. Integer division shows whole seconds left, so
            // 59999 ms displays as "(59)重新获取". onFinish restores the label and enables the button
            // again.
            countDownTimer = new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {
                    getCodeButton.setText("(" + millisUntilFinished / 1000 + ")重新获取");
                }

                public void onFinish() {
                    getCodeButton.setText(getResources().getString(R.string.get_code));
                    getCodeButton.setEnabled(true);
                }
            };
            countDownTimer.start();
            ToastUtil.show(PhoneLoginAty.this, getResources().getString(R.string.code_sended));
        }
        // Runs whether or not the check passed, so the dialog always closes here.
        dismissLoadingDialog();
    }

    @Click
    void onLoginClicked() {
        // Unlike the code request, this checks only for a network connection and non-empty fields;
        // the phone length is not checked again.
        if (NetworkChecker.checkNetwork(this, true)) {
            String phone = phoneInput.getText().toString();
            if (PriceFormatter.isEmptyInput(this, phone, R.string.register_phone_hint)) {
                return;
            }
            String code = smsCodeInput.getText().toString();
            if (PriceFormatter.isEmptyInput(this, code, R.string.register_verify_code_hint)) {
                return;
            }
            postLoadingDialog("正在登录，请稍后...");
            loginWithSmsCode(phone, code);
        }
    }

    @Background
    void loginWithSmsCode(String phone, String code) {
        String resString = restClient.quickSignIn(userStore.loadToken(this), phone,
            code, "dynamicCode");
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
    void fetchUserInfo() {
        String resString = restClient.getMemberInfo(userStore.loadToken(this));
        if (resString != null) {
            onUserInfoResult(new Gson().fromJson(resString, User.class));
        } else {
            dismissLoadingDialog();
        }
    }

    @UiThread
    void onUserInfoResult(User result) {
        // Result code 10 is what LoginAty.onRegisterResult treats as a successful sign-in. On
        // success the screen finishes without dismissing the dialog; on failure the dialog is
        // dismissed and the screen stays open.
        if (loginValidator.checkResponse(this, result)) {
            userStore.saveUser(this, result.getData());
            setResult(10, getIntent());
            finish();
        } else {
            dismissLoadingDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown from writing to getCodeButton after the activity is destroyed.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public void onError() {
        // Called by errorHandler, wired in initRest, when a REST call fails.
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
