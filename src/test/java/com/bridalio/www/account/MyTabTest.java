/*
 * Robolectric tests of the "my" tab of the main screen, run against a local ApiServer that is
 * started fresh for each test. Each test signs a user in through AppTestSupport before building
 * MainAty_, switches to the tab with myTab, then clicks views and waits on
 * AppTestSupport.waitUntil for asynchronous answers to appear. The first test takes a plain member
 * through the profile, the daily sign-in, pull-to-refresh and two entry screens. The second
 * follows a seller account until it logs out through AccountAty_ and the result is handed back to
 * the main screen.
 */
package com.bridalio.www.account;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.base.browser.GeneralBrowserAty_;
import com.bridalio.www.common.views.MessageDialog;
import com.bridalio.www.module.account.activitys.AccountAty_;
import com.bridalio.www.module.main.activitys.MainAty_;
import com.bridalio.www.module.main.adapter.MainPagerAdapter;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    /**
     * Started before and stopped after every test, so each test sees the server's initial data and
     * no requests left over from another test.
     */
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
    public void memberSeesProfileSignsInOncePullsAndOpensEntries() throws Exception {
        // Signing in before the activity is built means the tab loads this member's profile on its
        // first display, instead of starting in the logged-out state.
        AppTestSupport.signIn(RuntimeEnvironment.getApplication(), "demo", "123456");
        ActivityController<MainAty_> controller = Robolectric.buildActivity(MainAty_.class).setup();
        MainAty_ main = controller.get();
        final View my = myTab(main);
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(my).contains("demo"));
        // These are the profile values the server returns for "demo"; the phone number arrives
        // already masked.
        assertTrue(AppTestSupport.texts(my).containsAll(Arrays.asList("138****8000", "88.5", "120")));
        assertFalse(my.findViewById(R.id.sellerEntry).isShown());
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The settings item in the toolbar menu stays visible while the member tab is showing.
        assertTrue(toolbar.getMenu().findItem(R.id.ac_more_setting).isVisible());

        // The first click signs in for the day, and the reply appears in a MessageDialog whose
        // second text starts with the success message. A second click on the same day is refused
        // with a toast instead, so these two clicks must stay in this order.
        my.findViewById(R.id.tv_every_sign).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertTrue(AppTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(1).startsWith("签到成功"));
        my.findViewById(R.id.tv_every_sign).performClick();
        AppTestSupport.waitUntil(() -> "今天已经签到过了，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));

        AppTestSupport.pull(my.findViewById(R.id.refreshLayout));
        final TextView scores = (TextView) my.findViewById(R.id.scoresText);
        // The refresh counts as done only when the scores text no longer reads the 120 seen
        // before. This requires the server to answer the second profile request with a different
        // value.
        AppTestSupport.waitUntil(() -> !"120".equals(scores.getText().toString()));

        my.findViewById(R.id.ll_my_balance).performClick();
        // The balance row starts GeneralBrowserAty_ with a plain start, while the account row
        // starts AccountAty_ for a result, so each one is read from its own Robolectric queue.
        assertEquals(GeneralBrowserAty_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        my.findViewById(R.id.lv_my_accout).performClick();
        assertEquals(AccountAty_.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // An answer that arrives after leaving is dropped.
        final int asked = server.requestUris().size();
        // The request count was taken before this pull, so the wait below ends only once the
        // pull's request has reached the server after the activity was destroyed. The settle then
        // lets the late answer be handled before the test ends.
        AppTestSupport.pull(my.findViewById(R.id.refreshLayout));
        controller.pause().stop().destroy();
        AppTestSupport.waitUntil(() -> server.requestUris().size() > asked);
        AppTestSupport.settle(300);
    }

    @Test
    public void aSellerSeesTheSellerEntriesUntilLoggingOut() throws Exception {
        AppTestSupport.signIn(RuntimeEnvironment.getApplication(), "shopowner", "654321");
        MainAty_ main = Robolectric.buildActivity(MainAty_.class).setup().get();
        final View my = myTab(main);
        // Unlike the member in the first test, the seller account sees the seller block as soon as
        // the tab opens, with no wait.
        assertTrue(my.findViewById(R.id.sellerEntry).isShown());
        my.findViewById(R.id.tv_seller_receiver).performClick();
        // The seller receipt entry is checked only through the m_title extra of the activity it
        // starts.
        assertEquals("商家收款", shadowOf(main).getNextStartedActivity().getStringExtra("m_title"));

        AccountAty_ account = AccountTest.openAccount(main);
        account.findViewById(R.id.tv_logout).performClick();
        AppTestSupport.waitUntil(account::isFinishing);
        // Robolectric does not deliver activity results by itself, so the logout result of
        // AccountAty_ is passed back to the main screen by hand. Without this call the tab never
        // learns of the logout.
        shadowOf(main).receiveResult(account.getIntent(), shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        // The tab is back in its logged-out state once the sign-in prompt text appears, and the
        // seller block is hidden again.
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(my).contains("登录/注册"));
        assertFalse(my.findViewById(R.id.sellerEntry).isShown());
    }

    /**
     * Clicks the third tab button inside the TabLayout's first child and settles for 200 ms so the
     * pager can switch. It then returns the view of the adapter's myFragment, which the tests
     * search for rows and texts.
     */
    static View myTab(MainAty_ main) throws Exception {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        AppTestSupport.settle(200);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        return ((MainPagerAdapter) pager.getAdapter()).myFragment.getView();
    }
}
