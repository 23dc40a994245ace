/*
 * Robolectric tests of the login screen: a password sign-in launched from a guest My tab, the
 * input checks and a wrong password, and the screen's side entries (show password, forgotten
 * password, register, SMS login). After a successful sign-in the test hands the login result back
 * to main and waits for both the My tab and the orders tab to reload for the member.
 */
package com.bridalio.www.account;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.eetao.wm.R;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.base.browser.GeneralBrowserAty_;
import com.bridalio.www.common.db.UserDao;
import com.bridalio.www.module.login.activitys.LoginAty_;
import com.bridalio.www.module.login.activitys.PhoneLoginAty_;
import com.bridalio.www.module.main.activitys.MainAty_;
import com.bridalio.www.module.main.adapter.MainPagerAdapter;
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
public class LoginTest {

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
    public void passwordLoginFromTheMyTabRefreshesMyAndOrders() throws Exception {
        // No signIn here, so main starts as a guest and the My tab shows the guest header.
        MainAty_ main = Robolectric.buildActivity(MainAty_.class).setup().get();
        View my = MyTabTest.myTab(main);
        assertTrue(AppTestSupport.texts(my).contains("登录/注册"));
        // As a guest the header click starts the login screen for result instead of the account
        // screen.
        my.findViewById(R.id.lv_my_accout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        LoginAty_ login = Robolectric.buildActivity(LoginAty_.class, started.intent).setup().get();

        ((EditText) login.findViewById(R.id.et_account)).setText("13800138000");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        // The phone number serves as the account; the saved name coming back as demo shows it
        // belongs to the seeded member demo.
        login.findViewById(R.id.bt_submit).performClick();
        // Login runs in the background, so the test polls until the screen finishes and then
        // expects result code 10.
        AppTestSupport.waitUntil(login::isFinishing);
        assertEquals(10, shadowOf(login).getResultCode());
        // UserDao reads the saved user back, showing the login stored the member and did not just
        // close the screen.
        assertEquals("demo", new UserDao(login).getUser().name);
        assertFalse("no password in a URL", server.requestUris().toString().contains("password="));
        // The result is delivered to main by hand; the waits below observe how main reacts.
        shadowOf(main).receiveResult(started.intent, 10, shadowOf(login).getResultIntent());

        AppTestSupport.waitUntil(() -> AppTestSupport.texts(my).contains("138****8000"));
        ListView orders = (ListView) ((MainPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter())
                .orderFragment.getView().findViewById(R.id.listview);
        // getAdapter may still be null at first, hence the null check before expecting demo's two
        // orders.
        AppTestSupport.waitUntil(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 2);
    }

    /** Starts the app as a guest and opens the login screen from the My tab's header. */
    static LoginAty_ openLogin() throws Exception {
        // Helper shared within the package: the login screen is built from the intent main
        // recorded for the header click.
        MainAty_ main = Robolectric.buildActivity(MainAty_.class).setup().get();
        MyTabTest.myTab(main).findViewById(R.id.lv_my_accout).performClick();
        return Robolectric.buildActivity(LoginAty_.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        // Built without an intent. The two empty-field checks answer at once, so their toasts are
        // read directly, while the wrong password needs a server round trip and is awaited.
        LoginAty_ login = Robolectric.buildActivity(LoginAty_.class).setup().get();
        EditText account = (EditText) login.findViewById(R.id.et_account);
        EditText password = (EditText) login.findViewById(R.id.et_password);
        View submit = login.findViewById(R.id.bt_submit);
        submit.performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        account.setText("demo");
        submit.performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        password.setText("000000");
        submit.performClick();
        AppTestSupport.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must leave the screen open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void showPasswordForgotPasswordRegisterAndSmsEntries() throws Exception {
        LoginAty_ login = Robolectric.buildActivity(LoginAty_.class).setup().get();
        EditText password = (EditText) login.findViewById(R.id.et_password);
        ((CompoundButton) login.findViewById(R.id.rb_show_pw)).setChecked(true);
        // Masking with TYPE_MASK_VARIATION keeps only the variation bits, so the class bits set
        // alongside them do not affect the comparison.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
        ((CompoundButton) login.findViewById(R.id.rb_show_pw)).setChecked(false);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);

        // Forgotten password is a plain start of the in-app browser, while register, triggered
        // through the toolbar menu as a tap would, and SMS login are started for result; each is
        // checked through the recorded intent's class.
        login.findViewById(R.id.tv_find_password).performClick();
        assertEquals(GeneralBrowserAty_.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        ((Toolbar) login.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.ac_register, 0);
        assertEquals(PhoneRegisterAty_.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
        login.findViewById(R.id.phone_login).performClick();
        assertEquals(PhoneLoginAty_.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
