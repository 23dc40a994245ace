/*
 * Phone-number registration screen: the user enters a phone number and an image captcha to request
 * an SMS code, then submits the phone number, code, password and an optional invite value, and on
 * success the screen logs in with the same phone and password, fetches the member record, saves it
 * and finishes. Each network step is a @Background method that parses the JSON reply with Gson and
 * passes it to a @UiThread method, which either starts the next step or dismisses the loading
 * dialog. The countdown timer locks the code button for 60 seconds and is cancelled when the
 * activity is destroyed.
 */
package com.bridalio.www.module.register.activitys;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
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

@EActivity(R.layout.ac_register)
public class PhoneRegisterAty extends BaseAty {

	@ViewById
	MyClearEdit phoneInput;
	@ViewById
	MyClearEdit imageCodeInput;
	@ViewById
	MyClearEdit verifyCodeInput;
	@ViewById
	MyClearEdit passwordInput;
	@ViewById
	MyClearEdit inviteInput;
	@ViewById
	ImageView captchaImage;
	@ViewById
	TextView getCodeButton;
	@ViewById
	View submitButton;
	@ViewById
	View protocolView;

	@Bean
	SessionManager accountHelper;
	@Bean
	SessionHelper resultChecker;
	@Bean
	ErrorHandler restErrorHandler;

	@RestService
	protected ApiClient restClient;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	/**
	 * Error callback from restErrorHandler, registered as listener in init and setupViews; it
	 * forwards to onParseError.
	 */
	@Override
	public void onError() {
		onParseError();
	}

	private CountDownTimer countDownTimer;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling stops pending onTick/onFinish calls from touching getCodeButton after the
		// activity is gone.
		if (countDownTimer != null)
			countDownTimer.cancel();
		countDownTimer = null;
	}

	/**
	 * Runs after injection and before the views are bound, so it may use only the injected beans,
	 * not view fields.
	 */
	@AfterInject
	void init() {
		restClient.setRestErrorHandler(restErrorHandler);
		restErrorHandler.setListener(this);
	}

	@ViewById
	Toolbar toolbar;

	@AfterViews
	void setupViews() {

		setSupportActionBar(toolbar);
		ActionBar actionBar = initActionBar();
		if (actionBar != null) {
			actionBar.setTitle("注册");
		}

		restErrorHandler.setListener(this);

		// RGB_565 stores 2 bytes per pixel, and with memory and disk caching off each displayImage
		// call loads the captcha again instead of reusing a cached bitmap.
		displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT).cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(ApiUrls.getSeccodeUrl(), captchaImage, displayOptions);
	}

	@Click
	void refreshCaptcha() {
		// Same URL and options as the first load, so tapping the image just reloads it.
		imageLoader.displayImage(ApiUrls.getSeccodeUrl(), captchaImage, displayOptions);
	}

	@Click
	void openUserProtocol() {
		GeneralBrowserAty_.intentBuilder(this).title(getResources().getString(R.string.user_protocol))
				.url(ApiUrls.getAgreementUrl()).start();
	}

	@Click
	void onGetCodeClick() {
		String phone = phoneInput.getText().toString();
		if (PriceFormatter.isEmptyInput(this, phone, R.string.register_phone_hint))
			return;
		// Only the length is checked, so 10 or 12 characters are rejected but non-digit characters
		// are not.
		if (phone.length() != 11) {
			ToastUtil.show(this, getResources().getString(R.string.please_write_right_phone));
			return;

		}
		String imageCode = imageCodeInput.getText().toString();
		if (PriceFormatter.isEmptyInput(this, imageCode, R.string.register_image_code_hint))
			return;
		// The dialog stays up until sendSmsCode gets a null reply or onCodeSent finishes; both
		// paths dismiss it.
		postLoadingDialog("正在获取验证码...");
		sendSmsCode(phone, imageCode);
	}

	@Background
	void sendSmsCode(String phone, String imageCode) {
		// A null reply is treated as a failed call; the dialog is dismissed and the button stays
		// enabled.
		String response = restClient.sendVerifyCode(accountHelper.loadToken(this), phone, imageCode);
		if (response == null) {
			dismissLoadingDialog();
			return;
		}
		BaseUnity unity = new Gson().fromJson(response, BaseUnity.class);
		onCodeSent(unity);
	}

	@UiThread
	void onCodeSent(BaseUnity unity) {
		if (resultChecker.checkResponse(this, unity)) {

			// Disabled before the timer starts so a second request cannot begin during the
			// 60-second wait.
			getCodeButton.setEnabled(false);
			// 60,000 ms total with a tick every 1,000 ms; integer division truncates, so 59,400 ms
			// remaining shows "(59)".
			countDownTimer = new CountDownTimer(60 * 1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					getCodeButton.setText(String.format("(%d)重新获取", millisUntilFinished / 1000));
				}

				@Override
				public void onFinish() {
					getCodeButton.setText(getResources().getString(R.string.get_code));
					getCodeButton.setEnabled(true);
				}
			};
			countDownTimer.start();

			ToastUtil.show(PhoneRegisterAty.this, getResources().getString(R.string.code_sended));
		}
		dismissLoadingDialog();
	}

	@Click
	void onRegisterClick() {
		// The network check runs only for submit; the SMS-code request skips it.
		if (!NetworkChecker.checkNetwork(this, true)) {
			return;
		}
		String phone = phoneInput.getText().toString();
		if (PriceFormatter.isEmptyInput(this, phone, R.string.register_phone_hint))
			return;
		String code = verifyCodeInput.getText().toString();
		if (PriceFormatter.isEmptyInput(this, code, R.string.register_verify_code_hint))
			return;
		String password = passwordInput.getText().toString();
		if (PriceFormatter.isEmptyInput(this, password, R.string.register_pw_hint))
			return;
		postLoadingDialog("正在提交数据，请稍后...");
		// The invite field is not validated, so an empty invite value is sent as is.
		submitRegister(phone, code, password,inviteInput.getText().toString());
	}

	@Background
	void submitRegister(String phone, String code, String password, String invite) {
		String response = restClient.registerByPhone(accountHelper.loadToken(this), phone, code, password, invite);
		if (response != null) {
			BaseUnity unity = new Gson().fromJson(response, BaseUnity.class);
			onRegisterResult(unity);
		} else {
			dismissLoadingDialog();
		}
	}

	@UiThread
	void onRegisterResult(BaseUnity unity) {

		if (resultChecker.checkResponse(this, unity))//自动帮忙登录
		{
			postLoadingDialog("正在登陆，请稍后...");
			// Phone and password are read again from the fields, not taken from the values given
			// to submitRegister.
			login(phoneInput.getText().toString(), passwordInput.getText().toString());
		} else
			dismissLoadingDialog();
	}

	@Background
	void login(String username, String password) {
		String response = restClient.login(accountHelper.loadToken(this), username, password);
		if (response != null) {
			BaseUnity unity = new Gson().fromJson(response, BaseUnity.class);
			onLoginResult(unity);
		} else {
			dismissLoadingDialog();
		}
	}

	@UiThread
	void onLoginResult(BaseUnity unity) {
		if (resultChecker.checkResponse(this, unity)) {
			// fetchUser loads the token from accountHelper again, after login has run.
			fetchUser();
		} else {
			dismissLoadingDialog();
		}
	}

	@Background
	void fetchUser() {
		String response = restClient.getMemberInfo(accountHelper.loadToken(this));
		if (response != null) {
			User result = new Gson().fromJson(response, User.class);
			onUserFetched(result);
		} else {
			dismissLoadingDialog();
		}
	}

	@UiThread
	void onUserFetched(User result) {
		if (resultChecker.checkResponse(this, result)) {
			// The user data is saved before finishing, so the caller sees the stored session once
			// result code 10 arrives.
			accountHelper.saveUser(this, result.getData());
			// Returns result code 10 with this activity's own launch intent as the data.
			setResult(10,this.getIntent());
			finish();
		} else {
			dismissLoadingDialog();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The StatAgent calls are paired with onPause below.
		StatAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatAgent.onPause(this);
	}

}
