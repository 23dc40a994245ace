/*
 * Phone registration, reached from the login screen's menu and tested against a local ApiServer.
 * registerWithCode fills in every field except the texted code. It reads the image captcha
 * straight from the server's store under the current SessionManager.token, and it keeps the login
 * activity and the intent that started registration in fields. Each test then submits either the
 * real code or a wrong one. On success, the register result is passed back to the login screen by
 * hand with receiveResult.
 */
package com.bridalio.www.account;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import cn.com.eetao.wm.R;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.module.login.activitys.LoginAty_;
import com.bridalio.www.module.register.activitys.PhoneRegisterAty_;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private ApiServer server;
    /**
     * Set by registerWithCode and used afterwards to hand the register result back, so
     * registerWithCode must run before either field is read.
     */
    private LoginAty_ login;
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the register screen from the login screen's menu and asks for a code for the phone. */
    private PhoneRegisterAty_ registerWithCode(String phone) throws Exception {
        login = LoginTest.openLogin();
        ((Toolbar) login.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.ac_register, 0);
        // The register screen is built from the intent that login started for a result, so it
        // carries whatever extras login put into that intent.
        started = shadowOf(login).getNextStartedActivityForResult();
        PhoneRegisterAty_ register = Robolectric.buildActivity(PhoneRegisterAty_.class, started.intent).setup().get();
        // The server stores the captcha under the session token only after the screen asks for
        // one, so the image code can be read only after this wait.
        AppTestSupport.waitUntil(() -> server.store().captcha(SessionManager.token) != null);
        ((EditText) register.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) register.findViewById(R.id.et_image_code)).setText(server.store().captcha(SessionManager.token));
        register.findViewById(R.id.tv_get_code).performClick();
        // The countdown starts once the app has the answer, so its toast comes before the next one.
        AppTestSupport.waitUntil(() -> !register.findViewById(R.id.tv_get_code).isEnabled());
        ((EditText) register.findViewById(R.id.et_password)).setText("abc12345");
        ((EditText) register.findViewById(R.id.et_invate_phone)).setText("13800138000");
        // The password and invite phone are fixed values; the caller types the texted code itself,
        // from smsCode for the same phone.
        return register;
    }

    @Test
    public void newPhoneRegistersAndIsSignedIn() throws Exception {
        PhoneRegisterAty_ register = registerWithCode("13700137000");
        ((EditText) register.findViewById(R.id.et_verify_code)).setText(server.store().smsCode("13700137000"));
        register.findViewById(R.id.tv_submit).performClick();
        AppTestSupport.waitUntil(register::isFinishing);
        // 10 is the result code registration finishes with on success. The login screen then
        // finishes with the same code once it receives that result.
        assertEquals(10, shadowOf(register).getResultCode());
        assertEquals("13700137000", UserSessionFactory.getInstance(register).loadUser(register).phone);
        // Checks the URIs of every request made so far, registration included; none of them may
        // contain password=.
        assertFalse("no password in a URL", server.requestUris().toString().contains("password="));
        // The register result is handed to the login screen by hand, using the intent login
        // originally started.
        shadowOf(login).receiveResult(started.intent, 10, shadowOf(register).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(10, shadowOf(login).getResultCode());
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() throws Exception {
        PhoneRegisterAty_ register = registerWithCode("13700137000");
        ((EditText) register.findViewById(R.id.et_verify_code)).setText("000000".equals(server.store().smsCode("13700137000")) ? "111111" : "000000");
        register.findViewById(R.id.tv_submit).performClick();
        AppTestSupport.waitUntil(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code shows the server's message and leaves the screen open.
        assertFalse(register.isFinishing());
    }
}
