/*
 * Robolectric test of the account screen: a seeded user signs in, main opens the account screen
 * for result, and the test checks the shown name and masked phone. It then checks a refused and an
 * accepted password change, the address entry and logging out. Each test gets a fresh server, so
 * the changed password does not reach other tests.
 */
package com.bridalio.www.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.com.eetao.wm.R;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.module.account.activitys.AccountAty_;
import com.bridalio.www.module.account.activitys.ConsigneeAty_;
import com.bridalio.www.module.account.activitys.ModifyPwAty_;
import com.bridalio.www.module.main.activitys.MainAty_;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the account screen from the My tab of a started, signed-in main screen. */
    static AccountAty_ openAccount(MainAty_ main) throws Exception {
        // Robolectric only records started activities, so the account screen is built here from
        // the recorded intent; request code 10 is the one main used. Static so AddressesTest can
        // reuse it.
        MyTabTest.myTab(main).findViewById(R.id.lv_my_accout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        return Robolectric.buildActivity(AccountAty_.class, started.intent).setup().get();
    }

    @Test
    public void detailsPasswordChangeAddressesAndLogOut() throws Exception {
        // Signed in before main is built, so the My tab starts signed in; as a guest the same
        // click opens the login screen, see LoginTest.
        AppTestSupport.signIn(RuntimeEnvironment.getApplication(), "demo", "123456");
        MainAty_ main = Robolectric.buildActivity(MainAty_.class).setup().get();
        AccountAty_ account = openAccount(main);
        // The phone is expected masked as 138****8000, the same form LoginTest expects after
        // signing in with 13800138000.
        assertTrue(AppTestSupport.texts(account.getWindow().getDecorView()).containsAll(Arrays.asList("demo", "138****8000")));

        account.findViewById(R.id.ll_modify_pw).performClick();
        ModifyPwAty_ modify = Robolectric.buildActivity(ModifyPwAty_.class, shadowOf(account).getNextStartedActivity()).setup().get();
        ((EditText) modify.findViewById(R.id.et_password)).setText("654321");
        ((EditText) modify.findViewById(R.id.et_new_pw)).setText("newpass1");
        ((EditText) modify.findViewById(R.id.et_comfirm_pw)).setText("newpass1");
        // The first try uses a wrong old password, so the screen must stay open and show the error
        // toast.
        modify.findViewById(R.id.tv_submit).performClick();
        AppTestSupport.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        ((EditText) modify.findViewById(R.id.et_password)).setText("123456");
        // With the right old password the change succeeds and the screen finishes.
        modify.findViewById(R.id.tv_submit).performClick();
        AppTestSupport.waitUntil(modify::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // No request URI the server recorded may carry a password= parameter.
        assertFalse("no password in a URL", server.requestUris().toString().contains("password="));

        // Only the target of the started intent is checked; the address flow is covered in
        // AddressesTest.
        account.findViewById(R.id.ll_address).performClick();
        Intent addresses = shadowOf(account).getNextStartedActivity();
        assertEquals(ConsigneeAty_.class.getName(), addresses.getComponent().getClassName());

        // Logging out finishes the account screen; its result is then delivered to main by hand,
        // as Robolectric passes no results between separately built activities.
        account.findViewById(R.id.tv_logout).performClick();
        AppTestSupport.waitUntil(account::isFinishing);
        shadowOf(main).receiveResult(account.getIntent(), shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        View my = MyTabTest.myTab(main);
        // The My tab falling back to the guest header shows main acted on the result.
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(my).contains("登录/注册"));
        // Signing in again with the new password proves the change reached the server, since
        // signIn throws on a refused member answer.
        AppTestSupport.signIn(account, "demo", "newpass1");
    }
}
