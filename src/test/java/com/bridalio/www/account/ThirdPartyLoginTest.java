/*
 * Sign-in through the two third-party buttons on the login screen, against a local ApiServer. The
 * first button finishes the login screen directly. The second starts WXEntryActivity, and the
 * answer comes back only when that activity is built from the started intent. Each path ends with
 * result code 10 and a stored user name.
 */
package com.bridalio.www.account;

import android.content.Intent;

import cn.com.eetao.wm.R;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.module.login.activitys.LoginAty_;
import com.bridalio.www.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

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
    public void qqAndWechatStandInsSignIn() throws Exception {
        LoginAty_ qq = LoginTest.openLogin();
        qq.findViewById(R.id.login_qq).performClick();
        AppTestSupport.waitUntil(qq::isFinishing);
        assertEquals(10, shadowOf(qq).getResultCode());
        assertEquals("QQ用户", UserSessionFactory.getInstance(qq).loadUser(qq).name);

        // A fresh login screen is used, because the first one is already finishing.
        LoginAty_ wechat = Robolectric.buildActivity(LoginAty_.class).setup().get();
        wechat.findViewById(R.id.login_wechat).performClick();
        Intent answer = shadowOf(wechat).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Robolectric does not launch the recorded intent by itself, so the entry activity is
        // built here. Without this step the login screen would not finish.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        AppTestSupport.waitUntil(wechat::isFinishing);
        assertEquals(10, shadowOf(wechat).getResultCode());
        // Only the prefix of this name is checked.
        assertTrue(UserSessionFactory.getInstance(wechat).loadUser(wechat).name.startsWith("微信用户"));
    }
}
