/*
 * setUp creates one unpaid order per test through OrderSteps: sign in, the same two-dish cart, the
 * first address, submit. It opens the pay screen from the resulting intent and waits for its four
 * payment methods. The tests then pay from the wallet, try each outside gateway, finish through
 * the web payment page, or restart the server with a trimmed seed to get an empty method list. pay
 * and order are shared fields that setUp fills again before every test. tearDown clears
 * "standin.seed" so that a replaced seed does not carry into the next test's server.
 */
package com.bridalio.www.order;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.base.browser.WapPayBrowser_;
import com.bridalio.www.module.order.activitys.OrderInfoTabAty_;
import com.bridalio.www.module.order.activitys.OrderPayAty_;
import com.bridalio.www.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import cn.com.eetao.wm.R;
import lanritra.unity.Order;
import standin.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying an order from the wallet, and through gateways whose stand-ins answer unpaid. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {

    ApiServer server;
    OrderPayAty_ pay;
    Order order;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.signIn(RuntimeEnvironment.getApplication(), "demo", "123456");
        // 蟹粉小笼包 22 + 生煎馒头 12 x 2 + fee 3 - full set 5 = 44
        Intent intent = OrderSteps.submitWithFirstAddress(OrderSteps.confirm(
                OrderSteps.checkout(OrderSteps.openShop("城隍庙小吃铺"), 1, 2, 2)));
        order = intent.getParcelableExtra("m_order");
        pay = Robolectric.buildActivity(OrderPayAty_.class, intent).setup().get();
        final ListView payments = (ListView) pay.findViewById(R.id.listview);
        // Later tests click rows 0 to 3 by position, so setUp waits until all four methods are
        // listed.
        AppTestSupport.waitUntil(() -> payments.getAdapter().getCount() == 4);
    }

    @After
    public void tearDown() {
        System.clearProperty("standin.seed");
        server.stop();
    }

    @Test
    public void walletPaysTheOrderAndOpensItsDetails() throws Exception {
        List<String> shown = AppTestSupport.texts(pay.getWindow().getDecorView());
        // ￥44 is the order total and ￥88.5 the wallet balance before paying.
        assertTrue(shown.containsAll(Arrays.asList("￥44", "￥88.5")));

        pay.findViewById(R.id.tv_submit).performClick();
        // Submitting opens a confirmation dialog, and clicking its "确定" button sends the wallet
        // payment. The wait then holds until the newest dialog shows pay_success.
        OrderSteps.clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(pay.getString(R.string.pay_success)));
        Dialog success = ShadowDialog.getLatestDialog();
        // The balance is read straight from the API: 88.50 − 44 = 44.50.
        assertEquals("44.50", OrderSteps.balance(pay));

        OrderSteps.clickButton(success.getWindow().getDecorView(), "确定");
        Intent details = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderInfoTabAty_.class.getName(), details.getComponent().getClassName());
        final OrderInfoTabAty_ info = Robolectric.buildActivity(OrderInfoTabAty_.class, details).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(info.getWindow().getDecorView()).contains("支付成功"));
        assertTrue(AppTestSupport.texts(info.getWindow().getDecorView()).containsAll(Arrays.asList(
                "订单号：" + order.orderid, "订单已提交")));
    }

    @Test
    public void gatewaysThatAnswerUnpaidLeaveTheOrderUnpaid() throws Exception {
        // The wallet test never clicks ck_self_pay, while each gateway test clicks it before
        // choosing a payment row.
        pay.findViewById(R.id.ck_self_pay).performClick();
        ListView payments = (ListView) pay.findViewById(R.id.listview);
        // Alipay (PayTask stand-in) answers "user cancelled"
        payments.performItemClick(payments.getChildAt(0), 0, 0);
        pay.findViewById(R.id.tv_submit).performClick();
        AppTestSupport.waitUntil(() -> pay.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        // LianLian answers its own cancel message
        payments.performItemClick(payments.getChildAt(3), 3, 3);
        pay.findViewById(R.id.tv_submit).performClick();
        AppTestSupport.waitUntil(() -> "用户中途取消支付".equals(ShadowToast.getTextOfLatestToast()));
        // WeChat answers "user cancelled" to its entry screen
        payments.performItemClick(payments.getChildAt(1), 1, 1);
        pay.findViewById(R.id.tv_submit).performClick();
        // The WeChat screen is started after the click returns, so nextStarted polls for its
        // intent instead of reading it once.
        Intent wx = nextStarted();
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        // Building the entry activity makes it handle the answer, which shows the user_cancel_do
        // toast.
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
        assertEquals(pay.getString(R.string.user_cancel_do), ShadowToast.getTextOfLatestToast());
        // After three unpaid attempts the balance is still 88.50.
        assertEquals("88.50", OrderSteps.balance(pay));

        // Up from the pay screen starts the order details screen. The unpaid order there shows the
        // prompt to pay soon and no success entry.
        pay.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent details = shadowOf(pay).getNextStartedActivity();
        final OrderInfoTabAty_ info = Robolectric.buildActivity(OrderInfoTabAty_.class, details).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(info.getWindow().getDecorView()).contains("请尽快完成支付"));
        List<String> shown = AppTestSupport.texts(info.getWindow().getDecorView());
        assertTrue(shown.contains("订单已提交"));
        assertTrue(!shown.contains("支付成功"));
    }

    @Test
    public void tenpayPageReportingPaymentShowsSuccess() throws Exception {
        pay.findViewById(R.id.ck_self_pay).performClick();
        ListView payments = (ListView) pay.findViewById(R.id.listview);
        // Row 2 opens WapPayBrowser_, with the page to load passed in the "m_url" extra.
        payments.performItemClick(payments.getChildAt(2), 2, 2);
        pay.findViewById(R.id.tv_submit).performClick();
        Intent intent = nextStarted();
        assertEquals(WapPayBrowser_.class.getName(), intent.getComponent().getClassName());
        final WapPayBrowser_ browser = Robolectric.buildActivity(WapPayBrowser_.class, intent).setup().get();
        WebView webView = (WebView) browser.findViewById(R.id.webview);
        assertEquals(intent.getStringExtra("m_url"), shadowOf(webView).getLastLoadedUrl());

        // the page calls window.Web2Java.clickOnAndroid() once it is paid
        Object bridge = shadowOf(webView).getJavascriptInterface("Web2Java");
        Method click = bridge.getClass().getMethod("clickOnAndroid");
        // setAccessible lets invoke reach clickOnAndroid even when the bridge's class is not
        // public.
        click.setAccessible(true);
        click.invoke(bridge);
        AppTestSupport.waitUntil(browser::isFinishing);
        // returnResult hands this result code and the browser's result intent to the pay screen,
        // which then shows the success dialog.
        assertEquals(1010, shadowOf(browser).getResultCode());
        OrderSteps.returnResult(browser, pay);
        assertTrue(AppTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(pay.getString(R.string.pay_success)));
    }

    /** An empty payment list shows no method, and submitting without one puts no payment. */
    @Test
    public void anEmptyPaymentListPutsNoPayment() throws Exception {
        // Reads the seed from a path relative to the working directory and trims "payments" down
        // to its first entry by removing index 1 repeatedly (four entries become three, two, then
        // one). The trimmed seed is written to a temp file.
        JsonObject seed = JsonParser.parseString(new String(
                Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        while (seed.getAsJsonArray("payments").size() > 1) seed.getAsJsonArray("payments").remove(1);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        // The old server is stopped before the property is set, so only the new instance reads the
        // trimmed seed.
        server.stop();
        System.setProperty("standin.seed", file.toString());
        server = AppTestSupport.startServer();
        // the new stand-in knows no token of the old one: start with none, as a new install does
        RuntimeEnvironment.getApplication().deleteDatabase("takeout.db");
        AppTestSupport.signIn(RuntimeEnvironment.getApplication(), "demo", "123456");
        // Reusing the first pay screen's intent pays the same order parcel against the new server.
        OrderPayAty_ again = Robolectric.buildActivity(OrderPayAty_.class, pay.getIntent()).setup().get();
        AppTestSupport.waitUntil(() -> server.requestUris().toString().contains("/payment/all"));
        // Seeing the request does not mean its response has been applied, so the test settles for
        // a while before counting rows.
        AppTestSupport.settle(300);
        assertEquals(0, ((ListView) again.findViewById(R.id.listview)).getAdapter().getCount());
        again.findViewById(R.id.ck_self_pay).performClick();
        again.findViewById(R.id.tv_submit).performClick();
        AppTestSupport.settle(300);
        // requestUris lists every path the server has received. No "/order/put" means that
        // submitting with no method selected sent no payment.
        assertFalse(server.requestUris().toString().contains("/order/put"));
    }

    /**
     * Polls for the pay screen's next started intent. The one-element array lets the lambda keep
     * the intent it read, because getNextStartedActivity consumes it and a second call would not
     * return it.
     */
    Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        AppTestSupport.waitUntil(() -> (next[0] = shadowOf(pay).getNextStartedActivity()) != null);
        return next[0];
    }
}
