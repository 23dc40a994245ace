/*
 * Helpers the order tests chain in the order a user moves through the app. openShop starts the
 * home screen and opens a seller. checkout taps + on menu rows and returns the intent for the
 * confirm screen. confirm builds that screen. submitWithFirstAddress picks an address and submits
 * to get the pay screen's intent. Each step that depends on the API blocks in
 * AppTestSupport.waitUntil until its screen shows data, so the next step finds filled views.
 * returnResult, balance and clickButton hand a finished screen's result back, query the balance
 * afresh, and tap a dialog button by its text.
 */
package com.bridalio.www.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.common.UserSessionFactory;
import com.bridalio.www.module.account.activitys.ConsigneeAty_;
import com.bridalio.www.module.food.activitys.FoodListTabAty_;
import com.bridalio.www.module.main.activitys.MainAty_;
import com.bridalio.www.module.main.tabs.HomeFragmentDispatcher;
import com.bridalio.www.module.order.activitys.ConfirmOrderAty_;
import com.google.gson.Gson;

import org.robolectric.Robolectric;

import cn.com.eetao.wm.R;
import lanritra.unity.Seller;
import lanritra.unity.User;

import static org.robolectric.Shadows.shadowOf;

/**
 * The steps from the home screen to an order, as the user takes them, shared by the order tests.
 */
final class OrderSteps {

    private OrderSteps() {
    }

    /** Starts the home screen and opens the named seller's shop from its list, menu loaded. */
    static FoodListTabAty_ openShop(String sellerName) throws Exception {
        MainAty_ main = Robolectric.buildActivity(MainAty_.class).setup().get();
        ListView sellers = null;
        // The seller list lives in the HomeFragmentDispatcher's view. If no fragment matches,
        // sellers stays null and the wait throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragmentDispatcher) {
                sellers = (ListView) f.getView().findViewById(R.id.listview);
            }
        }
        final ListView list = sellers;
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() > 1);
        // The search starts at row 1 and walks forward until sellername matches. An unknown name
        // runs past the end of the adapter and throws instead of returning.
        int row = 1;
        while (!sellerName.equals(((Seller) list.getAdapter().getItem(row)).sellername)) {
            row++;
        }
        // The null view still reaches the item listener, whose started intent opens the shop.
        list.performItemClick(null, row, row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        FoodListTabAty_ shop = Robolectric.buildActivity(FoodListTabAty_.class, intent).setup().get();
        final ListView foods = (ListView) shop.findViewById(R.id.lv_food);
        // More than three children means rows 0 to 3 exist, which covers the highest row checkout
        // is given in these tests.
        AppTestSupport.waitUntil(() -> foods.getChildCount() > 3);
        return shop;
    }

    /** Taps + on the menu rows (a row once per tap) and then checkout; the started intent. */
    static Intent checkout(FoodListTabAty_ shop, int... rows) {
        ListView foods = (ListView) shop.findViewById(R.id.lv_food);
        for (int row : rows) {
            // rows index the list's child views, not adapter positions. A repeated row taps the
            // same dish again, so 1, 2, 2 gives one of row 1 and two of row 2.
            foods.getChildAt(row).findViewById(R.id.food_add).performClick();
        }
        shop.findViewById(R.id.tv_checkout).performClick();
        return shadowOf(shop).getNextStartedActivity();
    }

    /** The confirm screen from the shop's intent, once the seller's terms are shown. */
    static ConfirmOrderAty_ confirm(Intent intent) throws Exception {
        final ConfirmOrderAty_ confirm = Robolectric.buildActivity(ConfirmOrderAty_.class, intent).setup().get();
        // contianer_food becoming visible is the sign that the seller's terms have loaded.
        AppTestSupport.waitUntil(() -> confirm.findViewById(R.id.contianer_food).getVisibility() == View.VISIBLE);
        return confirm;
    }

    /** Opens the address list from the address row; the address screen with its rows shown. */
    static ConsigneeAty_ openAddresses(ConfirmOrderAty_ confirm) throws Exception {
        confirm.findViewById(R.id.ll_address).performClick();
        Intent intent = shadowOf(confirm).getNextStartedActivity();
        final ConsigneeAty_ addresses = Robolectric.buildActivity(ConsigneeAty_.class, intent).setup().get();
        // The wait needs at least one address row, so callers can click child 0.
        AppTestSupport.waitUntil(() -> ((ListView) addresses.findViewById(R.id.listview)).getChildCount() > 0);
        return addresses;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        // The shadow delivers from's result code and result intent to to's onActivityResult.
        // from's starting intent is passed along to match the original request.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Picks the first address and submits; the started pay screen's intent. */
    static Intent submitWithFirstAddress(ConfirmOrderAty_ confirm) throws Exception {
        ConsigneeAty_ addresses = openAddresses(confirm);
        ListView list = (ListView) addresses.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        returnResult(addresses, confirm);
        confirm.findViewById(R.id.tv_submit).performClick();
        final Intent[] next = new Intent[1];
        // Submitting starts the pay screen only after the click returns, so this polls for the
        // intent. The array keeps the intent that was consumed.
        AppTestSupport.waitUntil(() -> (next[0] = shadowOf(confirm).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The signed-in user's balance as the API tells it now. */
    static String balance(final Context context) throws Exception {
        final String[] money = new String[1];
        // The API call runs on its own thread, and join makes its result visible before it is
        // read. If the call throws, money[0] stays null and null is returned.
        Thread thread = new Thread(() -> {
            String token = UserSessionFactory.getInstance(context).loadToken(context);
            money[0] = new Gson().fromJson(new ShopApiClient(context).getMemberInfo(token), User.class).getData().money;
        });
        thread.start();
        thread.join();
        return money[0];
    }

    /** Clicks the shown button with the text under the view. */
    static void clickButton(View view, String text) {
        // Walks the view tree depth first. A matching Button is clicked and its subtree is
        // skipped, but the search goes on through its siblings, so every shown matching button is
        // clicked.
        if (view instanceof Button && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            view.performClick();
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickButton(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
