/*
 * Starts from the main screen's orders tab and finds a known order by its id. It opens that
 * order's details, checks the price and the status timeline, and confirms receipt. It then waits
 * for the orders tab to reload with the order updated. The h2000dp qualifier gives a 2000dp-tall
 * screen, so the list views lay out more of their rows as children.
 */
package com.bridalio.www.order;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.module.main.activitys.MainAty_;
import com.bridalio.www.module.main.fragment.OrderFragment;
import com.bridalio.www.module.order.activitys.OrderInfoTabAty_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import cn.com.eetao.wm.R;
import lanritra.unity.Order;
import standin.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An order's details and status timeline from the orders tab, and confirming its receipt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OrderInfoTest {

    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheOrderAndItsTimelineAndConfirmsReceipt() throws Exception {
        AppTestSupport.signIn(RuntimeEnvironment.getApplication(), "demo", "123456");
        MainAty_ main = Robolectric.buildActivity(MainAty_.class).setup().get();
        ListView orders = null;
        // The orders ListView is found by scanning the fragment manager for the OrderFragment. If
        // no fragment matches, orders stays null and the wait throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment) {
                orders = (ListView) f.getView().findViewById(R.id.listview);
            }
        }
        final ListView list = orders;
        // The signed-in account is expected to have exactly two orders. The row is chosen by order
        // id, so the test does not depend on the order in which the server returns them.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        // The == check holds because find returns the very object the adapter holds. The row is 0
        // when that order comes first, otherwise 1.
        int row = list.getAdapter().getItem(0) == find(list, "20170805183000002") ? 0 : 1;
        // A null view still reaches the item listener, which starts the details screen that
        // getNextStartedActivity returns.
        list.performItemClick(null, row, row);
        Intent intent = shadowOf(main).getNextStartedActivity();

        final OrderInfoTabAty_ info = Robolectric.buildActivity(OrderInfoTabAty_.class, intent).setup().get();
        // The timeline loads after setup, so the test waits for its latest entry before reading
        // the screen.
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(info.getWindow().getDecorView()).contains("骑手正在赶往您的位置"));
        List<String> shown = AppTestSupport.texts(info.getWindow().getDecorView());
        // 经典牛肉堡 32 + 薯条 12 + 可乐 8 x 2 + fee 5 - full set 40-6 = 59
        assertTrue(shown.containsAll(Arrays.asList("外滩汉堡屋", "订单号：20170805183000002", "￥59",
                "订单已提交", "支付成功", "商家已接单", "021-63230003", "商家已打包")));
        assertEquals("骑手正在送餐", ((TextView) info.findViewById(R.id.tv_order_status)).getText().toString());

        View confirm = info.findViewById(R.id.tv_confirm);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(info.getWindow().getDecorView()).contains("感谢您的惠顾，欢迎评价"));
        assertEquals("订单已完成", ((TextView) info.findViewById(R.id.tv_order_status)).getText().toString());
        assertEquals(View.GONE, confirm.getVisibility());
        // ACTION_ORDER_CHANGE reloads the Orders tab: the finished order can now be commented on.
        AppTestSupport.waitUntil(() -> find(list, "20170805183000002") != null && "1".equals(find(list, "20170805183000002").comment));
    }

    /**
     * Scans the adapter in order, comparing orderid with the given id, and returns the first match
     * or null. Every item is cast to Order.
     */
    private static Order find(ListView list, String orderid) {
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            if (orderid.equals(((Order) list.getAdapter().getItem(row)).orderid)) {
                return (Order) list.getAdapter().getItem(row);
            }
        }
        return null;
    }
}
