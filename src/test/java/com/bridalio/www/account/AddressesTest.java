/*
 * Robolectric test of the address book: from a signed-in main screen it opens the address list,
 * then adds an address whose position comes from the map picker, edits it and deletes it. Row
 * counts and row texts are checked after each server round trip.
 */
package com.bridalio.www.account;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.module.account.activitys.AccountAty_;
import com.bridalio.www.module.account.activitys.ConsigneeAty_;
import com.bridalio.www.module.main.activitys.MainAty_;
import com.bridalio.www.module.map.activitys.AddressLocationAty_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressesTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // Signed in before any screen is built, so the account and address screens load the seeded
        // member's data.
        AppTestSupport.signIn(RuntimeEnvironment.getApplication(), "demo", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until both the adapter and the ListView's child views reach the count; the adapter
     * alone can reach it before rows are laid out, and callers use getChildAt on those rows.
     */
    private static ListView rowsOnceLoaded(ConsigneeAty_ consignee, int count) throws Exception {
        ListView list = (ListView) consignee.findViewById(R.id.listview);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == count && list.getChildCount() == count);
        return list;
    }

    @Test
    public void addEditAndDeleteAnAddress() throws Exception {
        MainAty_ main = Robolectric.buildActivity(MainAty_.class).setup().get();
        // Waits for main to fill SessionManager.city again, since startServer nulled it, before
        // the address flow starts.
        AppTestSupport.waitUntil(() -> SessionManager.city != null);
        AccountAty_ account = AccountTest.openAccount(main);
        account.findViewById(R.id.ll_address).performClick();
        ConsigneeAty_ consignee = Robolectric.buildActivity(ConsigneeAty_.class, shadowOf(account).getNextStartedActivity()).setup().get();
        // The seeded member starts with one address.
        rowsOnceLoaded(consignee, 1);

        // tv_add switches this same screen into its form, so the form fields are found on
        // consignee rather than on a new activity.
        consignee.findViewById(R.id.tv_add).performClick();
        ((EditText) consignee.findViewById(R.id.et_name)).setText("李");
        ((EditText) consignee.findViewById(R.id.et_phone)).setText("13911112222");
        ((RadioButton) consignee.findViewById(R.id.rb_female)).performClick();
        // The position comes from the map picker started for result; the test builds it from the
        // recorded intent, types into the SearchView's text field, then waits for one place row.
        consignee.findViewById(R.id.tv_position).performClick();
        ShadowActivity.IntentForResult started = shadowOf(consignee).getNextStartedActivityForResult();
        AddressLocationAty_ picker = Robolectric.buildActivity(AddressLocationAty_.class, started.intent).setup().get();
        ((TextView) picker.findViewById(android.support.v7.appcompat.R.id.search_src_text)).setText("人民广场");
        ListView pois = (ListView) picker.findViewById(R.id.listview);
        AppTestSupport.waitUntil(() -> pois.getChildCount() == 1);
        // Picking the row sets result code 30 on the picker; that result is passed to consignee by
        // hand and fills tv_position with the place name.
        shadowOf(pois).performItemClick(0);
        assertEquals(30, shadowOf(picker).getResultCode());
        shadowOf(consignee).receiveResult(started.intent, 30, shadowOf(picker).getResultIntent());
        assertEquals("人民广场", ((TextView) consignee.findViewById(R.id.tv_position)).getText().toString());
        ((EditText) consignee.findViewById(R.id.et_address)).setText("101室");
        consignee.findViewById(R.id.tv_save).performClick();
        ListView rows = rowsOnceLoaded(consignee, 2);
        // The new row comes second and reads the name with the title for the chosen gender, the
        // phone, the place plus detail, then the edit and delete labels.
        assertEquals("[李 女士, 13911112222, 人民广场 101室, 编辑, 删除]", AppTestSupport.texts(rows.getChildAt(1)).toString());

        // Editing reuses the form filled with this address, so only the detail changes; the count
        // staying at 2 shows an update rather than a new row.
        rows.getChildAt(1).findViewById(R.id.tv_edit).performClick();
        ((EditText) consignee.findViewById(R.id.et_address)).setText("202室");
        consignee.findViewById(R.id.tv_save).performClick();
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(rows).contains("人民广场 202室"));
        assertEquals(2, rows.getAdapter().getCount());

        // Deleting the added row brings the list back to the single seeded address.
        rows.getChildAt(1).findViewById(R.id.tv_delete).performClick();
        rowsOnceLoaded(consignee, 1);
    }
}
