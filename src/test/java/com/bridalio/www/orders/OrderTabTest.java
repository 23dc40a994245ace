/*
 * Tests the orders tab of the main screen against a test server that holds two orders for the demo
 * user. A signed-in user sees both rows and opens one. A guest sees a login tip, logs in through a
 * login screen started for a result, and then sees the rows. After ten more orders are created
 * through the API client, dragging to the list's end loads a second page. Screens are built by
 * hand from recorded intents, and results are handed back with receiveResult.
 */
package com.bridalio.www.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.module.login.activitys.LoginAty_;
import com.bridalio.www.module.main.activitys.MainAty_;
import com.bridalio.www.module.main.fragment.OrderFragment;
import com.bridalio.www.module.order.activitys.OrderInfoTabAty_;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.com.eetao.wm.R;
import standin.server.ApiServer;

import static com.bridalio.www.AppTestSupport.texts;
import static com.bridalio.www.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderTabTest {

    private ApiServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View openOrders(MainAty_ main) {
        return OrdersScreen.openTab(main, R.id.tabLayout, 1, OrderFragment.class);
    }

    @Test
    public void signedInUserSeesOwnOrdersAndOpensOne() throws Exception {
        AppTestSupport.signIn(app, "demo", "123456");
        MainAty_ main = Robolectric.buildActivity(MainAty_.class).setup().get();
        // Row 0 is the order being delivered, at ￥59; row 1 is the finished one, at ￥45, with its
        // comment button.
        ListView list = OrdersScreen.rows(openOrders(main), 2);
        assertTrue(texts(list.getChildAt(0)).containsAll(Arrays.asList("外滩汉堡屋", "骑手正在送餐", "￥59")));
        assertTrue(texts(list.getChildAt(1)).containsAll(Arrays.asList("城隍庙小吃铺", "订单已完成", "￥45", "评价")));

        // Robolectric records the intent from the item click; the detail screen is built from it
        // and then waits for the order number to load.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        final Activity info = Robolectric.buildActivity(OrderInfoTabAty_.class, intent).setup().get();
        waitUntil(() -> texts(info.getWindow().getDecorView()).contains("订单号：20170805183000002"));
    }

    @Test
    public void guestIsAskedToLogInAndThenSeesTheOrders() throws Exception {
        MainAty_ main = Robolectric.buildActivity(MainAty_.class).setup().get();
        View page = openOrders(main);
        assertTrue(texts(page).contains("登录后查看订单"));

        page.findViewById(R.id.ll_login_tip).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The login screen is started for a result with request code 10.
        assertEquals(10, started.requestCode);
        final LoginAty_ login = Robolectric.buildActivity(LoginAty_.class, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("demo");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_submit).performClick();
        waitUntil(() -> login.isFinishing());
        // Hands the login screen's own result code and intent back to main, as Robolectric does
        // not deliver them itself.
        shadowOf(main).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // After the result, the page must show the 2 orders and no longer show the login tip.
        OrdersScreen.rows(page, 2);
        assertFalse(texts(page).contains("登录后查看订单"));
    }

    @Test
    public void theNextPageLoadsAtTheEndOfTheList() throws Exception {
        AppTestSupport.signIn(app, "demo", "123456");
        // The ten orders are made on a separate thread that is joined before the main screen is
        // built, so all of them exist when the first page loads.
        Thread thread = new Thread(() -> {
            ShopApiClient client = new ShopApiClient(app);
            String token = UserSessionFactory.getInstance(app).loadToken(app);
            for (int i = 0; i < 10; i++) {
                client.createOrder(token, "2001", "1", "102:1|104:1", "", "");
            }
        });
        thread.start();
        thread.join();
        MainAty_ main = Robolectric.buildActivity(MainAty_.class).setup().get();
        final ListView list = (ListView) openOrders(main).findViewById(R.id.listview);
        // 2 seeded orders + 10 new ones make 12, and the first page stops at 10.
        waitUntil(() -> list.getAdapter().getCount() == 10);

        // Up to five drags, stopping as soon as the count leaves 10, so a slow load gets more than
        // one chance.
        for (int i = 0; i < 5 && list.getAdapter().getCount() == 10; i++) {
            dragUp(list);
            AppTestSupport.settle(300);
        }
        // The second page adds the remaining 2 orders.
        waitUntil(() -> list.getAdapter().getCount() == 12);
    }

    /** A finger drawn from the list's bottom to its top. */
    private static void dragUp(ListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float bottom = list.getHeight() - 5;
        // Goes down 5 px above the bottom, then makes ten moves 10 ms apart, each (bottom − 5)/10
        // higher. With a height of 1005, bottom is 1000 and each step is 99.5, so the last move
        // lands at y 5, where the up event is sent.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
        for (int s = 1; s <= 10; s++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 10, MotionEvent.ACTION_MOVE, x, bottom - s * (bottom - 5) / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 5, 0));
    }
}
