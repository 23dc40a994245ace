/*
 * Sign-in with a texted code, opened from the login screen and tested against a local ApiServer.
 * Each test waits until the captcha image is drawn and the server holds a captcha for
 * SessionManager.token, then types that captcha back. This means the app's captcha request must
 * finish before any code can be asked for. The first test follows the whole sign-in and hands the
 * result back to the login screen. The second refreshes the captcha and checks that a short phone
 * number is refused.
 */
package com.bridalio.www.account;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.module.login.activitys.LoginAty_;
import com.bridalio.www.module.login.activitys.PhoneLoginAty_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signsInWithTheTextedCode() throws Exception {
        LoginAty_ login = LoginTest.openLogin();
        login.findViewById(R.id.phone_login).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        PhoneLoginAty_ sms = Robolectric.buildActivity(PhoneLoginAty_.class, started.intent).setup().get();
        ImageView captcha = (ImageView) sms.findViewById(R.id.image);
        // Both conditions are needed: the drawable shows the image has reached the screen, and the
        // store check provides the text to type in.
        AppTestSupport.waitUntil(() -> captcha.getDrawable() != null && server.store().captcha(SessionManager.token) != null);

        ((EditText) sms.findViewById(R.id.et_phone)).setText("13800138000");
        ((EditText) sms.findViewById(R.id.et_image_code)).setText(server.store().captcha(SessionManager.token));
        TextView getCode = (TextView) sms.findViewById(R.id.tv_get_code);
        getCode.performClick();
        // The button is disabled when the countdown starts, and that happens only after the server
        // answers. So the toast read next belongs to this request.
        AppTestSupport.waitUntil(() -> !getCode.isEnabled());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // After slightly more than one second the countdown has ticked at least once, so the label
        // now ends with the retry text after the closing bracket.
        AppTestSupport.settle(1100);
        // The label itself is the failure message, so a mismatch shows what the button actually
        // read.
        assertTrue(getCode.getText().toString(), getCode.getText().toString().endsWith(")重新获取"));

        ((EditText) sms.findViewById(R.id.et_verify_code)).setText(server.store().smsCode("13800138000"));
        sms.findViewById(R.id.tv_submit).performClick();
        AppTestSupport.waitUntil(sms::isFinishing);
        assertEquals(10, shadowOf(sms).getResultCode());
        // The texted code for 13800138000 signs in the server's "demo" user, and the session then
        // holds that user's name.
        assertEquals("demo", UserSessionFactory.getInstance(sms).loadUser(sms).name);
        // Results are not delivered by Robolectric, so the login screen gets the result by hand
        // and finishes with the same code 10.
        shadowOf(login).receiveResult(started.intent, 10, shadowOf(sms).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(10, shadowOf(login).getResultCode());
    }

    @Test
    public void captchaRefreshesAndAShortPhoneIsRefused() throws Exception {
        LoginAty_ login = LoginTest.openLogin();
        login.findViewById(R.id.phone_login).performClick();
        PhoneLoginAty_ sms = Robolectric.buildActivity(PhoneLoginAty_.class, shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        ImageView captcha = (ImageView) sms.findViewById(R.id.image);
        AppTestSupport.waitUntil(() -> captcha.getDrawable() != null && server.store().captcha(SessionManager.token) != null);
        // The first captcha is kept so the wait below ends only once clicking the image has stored
        // a new captcha for the same token.
        String first = server.store().captcha(SessionManager.token);
        captcha.performClick();
        AppTestSupport.waitUntil(() -> !first.equals(server.store().captcha(SessionManager.token)));

        ((EditText) sms.findViewById(R.id.et_phone)).setText("1380013800");
        ((EditText) sms.findViewById(R.id.et_image_code)).setText(server.store().captcha(SessionManager.token));
        sms.findViewById(R.id.tv_get_code).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // The 300 ms pause gives a countdown time to start; the button is still enabled, which
        // shows that none started.
        AppTestSupport.settle(300);
        assertTrue(sms.findViewById(R.id.tv_get_code).isEnabled());
    }
}
