/*
 * Drives the confirm-order screen through the OrderSteps helpers: sign in, open a shop, add menu
 * rows, build the confirm screen, check the priced lines and totals, then submit with an address.
 * Each test starts a fresh local API server, so the totals follow from the seeded menu prices,
 * delivery fees and discounts that the inline comments add up. The text helper reads a TextView's
 * string so the assertions compare plain strings.
 */
package com.bridalio.www.order;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.module.account.activitys.ConsigneeAty_;
import com.bridalio.www.module.food.activitys.FoodListTabAty_;
import com.bridalio.www.module.order.activitys.ConfirmOrderAty_;
import com.bridalio.www.module.order.activitys.OrderPayAty_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cn.com.eetao.wm.R;
import lanritra.unity.Order;
import standin.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The confirm screen prices the cart, takes an address and creates the order. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderTest {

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
    public void pricesTheCartAndCreatesTheOrder() throws Exception {
        AppTestSupport.signIn(RuntimeEnvironment.getApplication(), "demo", "123456");
        // 蟹粉小笼包 22 + 生煎馒头 12 x 2 = 46, fee 3, full set 30-5 (demo has orders, so no first-order cut)
        ConfirmOrderAty_ confirm = OrderSteps.confirm(
                OrderSteps.checkout(OrderSteps.openShop("城隍庙小吃铺"), 1, 2, 2));
        List<String> shown = AppTestSupport.texts(confirm.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("蟹粉小笼包", "×1", "￥22", "生煎馒头", "×2", "￥24",
                "￥3", "满30减5", "-￥5")));
        assertEquals("￥44", text(confirm, R.id.tv_total_price));

        // Picking the first address and submitting starts the pay screen. The order parcel it
        // carries holds the total with two decimals, "44.00", which matches the ￥44 shown.
        Intent pay = OrderSteps.submitWithFirstAddress(confirm);
        assertEquals("黄浦区人民大道200号 3号楼501", text(confirm, R.id.tv_address));
        assertEquals(OrderPayAty_.class.getName(), pay.getComponent().getClassName());
        Order order = pay.getParcelableExtra("m_order");
        assertEquals("44.00", order.totalprice);
    }

    @Test
    public void noTierReachedAndNoOrADeletedAddress() throws Exception {
        AppTestSupport.signIn(RuntimeEnvironment.getApplication(), "demo", "123456");
        // 生煎馒头 12 + 鸡鸭血汤 8 = 20 reaches no full-set tier: foods and fee 3 only
        ConfirmOrderAty_ confirm = OrderSteps.confirm(
                OrderSteps.checkout(OrderSteps.openShop("城隍庙小吃铺"), 2, 3));
        // The total is 12 + 8 + fee 3 = 23, and no discount line applies.
        assertEquals("总计￥23", text(confirm, R.id.tv_total_price));
        // Submitting before any address is chosen only toasts no_select_consignee.
        confirm.findViewById(R.id.tv_submit).performClick();
        assertEquals(confirm.getString(R.string.no_select_consignee), ShadowToast.getTextOfLatestToast());

        ConsigneeAty_ addresses = OrderSteps.openAddresses(confirm);
        final ListView list = (ListView) addresses.findViewById(R.id.listview);
        // Clicking row 0 and handing the address screen's result back fills the phone field from
        // that address.
        list.performItemClick(list.getChildAt(0), 0, 0);
        OrderSteps.returnResult(addresses, confirm);
        assertEquals("13800138000", text(confirm, R.id.tv_phone));

        addresses = OrderSteps.openAddresses(confirm);
        final ListView rows = (ListView) addresses.findViewById(R.id.listview);
        // Deleting the only address from its own row empties the list. Back then returns a result
        // that must reset the confirm screen to the please_select_address prompt, so a second
        // submit toasts again.
        rows.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        AppTestSupport.waitUntil(() -> rows.getAdapter().getCount() == 0);
        addresses.onBackPressed();
        OrderSteps.returnResult(addresses, confirm);
        assertEquals(confirm.getString(R.string.please_select_address), text(confirm, R.id.tv_phone));
        confirm.findViewById(R.id.tv_submit).performClick();
        assertEquals(confirm.getString(R.string.no_select_consignee), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstOrderCutShownBeforeSigningInIsCharged() throws Exception {
        // Home loaded for a guest offers 首单立减3; demo, who has orders, signs in after that.
        FoodListTabAty_ shop = OrderSteps.openShop("南京路奶茶铺");
        AppTestSupport.signIn(RuntimeEnvironment.getApplication(), "demo", "123456");
        // 珍珠奶茶 14 + 芋泥波波 18 = 32, fee 2, first-order cut 3
        ConfirmOrderAty_ confirm = OrderSteps.confirm(OrderSteps.checkout(shop, 1, 2));
        List<String> shown = AppTestSupport.texts(confirm.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("首单优惠", "-￥3")));
        assertEquals("￥31", text(confirm, R.id.tv_total_price));

        Intent pay = OrderSteps.submitWithFirstAddress(confirm);
        assertEquals(OrderPayAty_.class.getName(), pay.getComponent().getClassName());
        Order order = pay.getParcelableExtra("m_order");
        // "31.00" shows that the cut is charged on the created order, not only displayed.
        assertEquals("31.00", order.totalprice);
    }

    /**
     * The cast is unchecked: an id that is not a TextView throws ClassCastException, and an id not
     * found throws NullPointerException.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
