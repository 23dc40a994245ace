/*
 * Drives a seller's shop screen against a test server: it waits for the menu, comments and seller
 * details to load, taps add and minus on food rows, and checks the cart count, the total and the
 * intents the screen starts. Robolectric only records started activities, so each test reads them
 * back with getNextStartedActivity in the order they were fired.
 */
package com.bridalio.www.order;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.module.food.activitys.FoodListTabAty_;
import com.bridalio.www.module.order.activitys.ConfirmOrderAty_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

import cn.com.eetao.wm.R;
import standin.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A seller's shop from the home list: menu, cart and checkout; comments and seller tabs. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Started before each test and stopped in tearDown, which JUnit runs even when the test
        // fails.
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void menuCartAndCheckout() throws Exception {
        AppTestSupport.signIn(RuntimeEnvironment.getApplication(), "demo", "123456");
        FoodListTabAty_ shop = OrderSteps.openShop("城隍庙小吃铺");
        final View root = shop.getWindow().getDecorView();
        // menu with its categories, the comments tab and the seller tab beside it
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(root).containsAll(Arrays.asList("招牌小吃",
                "蟹粉小笼包", "生煎馒头", "推荐蟹粉小笼。", "在线支付满30减5，满50减10", "021-63550001")));
        shop.findViewById(R.id.phone).performClick();
        // Reading the dial intent takes it off Robolectric's queue; without this read, the
        // checkout check below would get it instead of the confirm intent.
        Intent dial = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-63550001", dial.getDataString());

        ListView foods = (ListView) shop.findViewById(R.id.lv_food);
        // One of the food in row 1 and two of the food in row 2 make three items of two kinds: the
        // count is 3, the total is 46, and the cart map below holds 2 entries.
        foods.getChildAt(1).findViewById(R.id.food_add).performClick();
        foods.getChildAt(2).findViewById(R.id.food_add).performClick();
        foods.getChildAt(2).findViewById(R.id.food_add).performClick();
        assertEquals("3", ((TextView) shop.findViewById(R.id.tv_cart_count)).getText().toString());
        assertEquals("￥46", ((TextView) shop.findViewById(R.id.tv_cart_total)).getText().toString());

        shop.findViewById(R.id.tv_checkout).performClick();
        Intent confirm = shadowOf(shop).getNextStartedActivity();
        assertEquals(ConfirmOrderAty_.class.getName(), confirm.getComponent().getClassName());
        // The total travels as a double extra; the 0 is only the fallback when the extra is
        // absent.
        assertEquals(46.0, confirm.getDoubleExtra("m_totalPrice", 0), 0.001);
        assertEquals(2, ((Map<?, ?>) confirm.getSerializableExtra("m_cartMap")).size());
    }

    /**
     * The 2000dp tall screen makes the ListView lay out enough rows for child 6 to exist, because
     * a ListView only creates views for rows on screen.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void countsStopAtTheStock() throws Exception {
        FoodListTabAty_ shop = OrderSteps.openShop("城隍庙小吃铺");
        // 排骨年糕, 18.00, 3 left
        View row = ((ListView) shop.findViewById(R.id.lv_food)).getChildAt(6);
        View add = row.findViewById(R.id.food_add);
        // Three taps use up the 3 in stock: 3 × 18.00 gives the ￥54 total, and the add button
        // turns disabled.
        for (int i = 0; i < 3; i++) {
            add.performClick();
        }
        assertFalse(add.isEnabled());
        assertEquals("￥54", ((TextView) shop.findViewById(R.id.tv_cart_total)).getText().toString());
        // Removing one frees stock again, so add is enabled again and both the row and the cart
        // show 2.
        row.findViewById(R.id.food_minus).performClick();
        assertTrue(add.isEnabled());
        assertEquals("2", ((TextView) row.findViewById(R.id.item_count)).getText().toString());
        assertEquals("2", ((TextView) shop.findViewById(R.id.tv_cart_count)).getText().toString());
    }
}
