/*
 * Tests of the address bar and the location picker. Picking a place, either by search or by the
 * current fix, updates the main screen's address and reloads the home seller list for that place.
 * The picker is started for a result with request code 30, built by hand from that intent, and its
 * result is passed back with receiveResult. The fix is controlled by the standin.location and
 * standin.location.fail system properties.
 */
package com.bridalio.www.location;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.module.main.activitys.MainAty_;
import com.bridalio.www.module.main.tabs.HomeFragmentDispatcher;
import com.bridalio.www.module.map.activitys.SelectLocationAty_;

import java.util.List;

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

import static com.bridalio.www.AppTestSupport.settle;
import static com.bridalio.www.AppTestSupport.texts;
import static com.bridalio.www.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Both properties are cleared so that a set fix or a forced failure does not carry into
        // the next test.
        System.clearProperty("standin.location");
        System.clearProperty("standin.location.fail");
    }

    @Test
    public void pickedPlaceShowsInTheAddressBarAndHomeReloadsForIt() throws Exception {
        MainAty_ main = Robolectric.buildActivity(MainAty_.class).setup().get();
        TextView address = (TextView) main.findViewById(R.id.tv_address);
        final ListView sellers = homeList(main);
        waitUntil(() -> sellers.getAdapter().getCount() > 1);
        // The default address and the nearest seller before any place is picked.
        assertEquals("南京东路100号", address.getText().toString());
        assertEquals("人民广场便利店", firstRow(sellers).get(0));

        ShadowActivity.IntentForResult started = openPicker(main);
        SelectLocationAty_ picker = Robolectric.buildActivity(SelectLocationAty_.class, started.intent).setup().get();
        ((SearchView) picker.findViewById(R.id.searchview)).setQuery("静安", false);
        final ListView places = (ListView) picker.findViewById(R.id.listview);
        waitUntil(() -> places.getAdapter().getCount() > 0);
        settle(100);
        // A single row holds the place name and its address, so the search gives exactly one
        // place.
        assertEquals("[静安寺, 上海市静安区南京西路1686号]", texts(places).toString());
        places.performItemClick(places.getChildAt(0), 0, 0);

        // Picking a place finishes the picker at once, with no wait needed.
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("静安寺", address.getText().toString());
        // The home list reloads for the new place, which changes its first seller.
        waitUntil(() -> "静安面馆".equals(firstRow(sellers).get(0)));
    }

    @Test
    public void locateMeReturnsTheFixAndAFailedFixKeepsThePickerOpen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainAty_ main = Robolectric.buildActivity(MainAty_.class).setup().get();
        final TextView address = (TextView) main.findViewById(R.id.tv_address);
        final ListView sellers = homeList(main);
        waitUntil(() -> sellers.getAdapter().getCount() > 1);

        // The address bar later shows the last two fields joined together.
        System.setProperty("standin.location", "31.0300,121.2250,上海市,文汇路,1号");
        ShadowActivity.IntentForResult started = openPicker(main);
        final SelectLocationAty_ picker = Robolectric.buildActivity(SelectLocationAty_.class, started.intent).setup().get();
        picker.findViewById(R.id.ll_location).performClick();
        TextView title = (TextView) picker.findViewById(R.id.title);
        // While the fix is pending, the picker's title shows the locating string.
        assertEquals(picker.getString(R.string.locationing), title.getText().toString());
        waitUntil(picker::isFinishing);
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("文汇路1号", address.getText().toString());
        waitUntil(() -> "松江羊肉面馆".equals(firstRow(sellers).get(0)));

        System.setProperty("standin.location.fail", "true");
        SelectLocationAty_ again = Robolectric.buildActivity(SelectLocationAty_.class, openPicker(main).intent).setup().get();
        again.findViewById(R.id.ll_location).performClick();
        // 1.5 s is allowed for the failed fix. After that the picker shows a permission toast,
        // restores its title and stays open.
        settle(1500);
        assertEquals("请打开app的定位权限", ShadowToast.getTextOfLatestToast());
        assertEquals(again.getString(R.string.location_now_place), ((TextView) again.findViewById(R.id.title)).getText().toString());
        assertFalse(again.isFinishing());
    }

    /**
     * Clicks the address bar and returns the start-for-result it recorded, after checking that it
     * used request code 30.
     */
    private static ShadowActivity.IntentForResult openPicker(MainAty_ main) {
        main.findViewById(R.id.ll_address).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(30, started.requestCode);
        return started;
    }

    /**
     * The seller ListView of the first attached HomeFragmentDispatcher. The test fails if no such
     * fragment is attached.
     */
    private static ListView homeList(MainAty_ main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragmentDispatcher) {
                return fragment.getView().findViewById(R.id.listview);
            }
        }
        throw new AssertionError("no home fragment");
    }

    /** The texts of the first seller row, scrolled into view below the header. */
    private static List<String> firstRow(ListView list) throws Exception {
        // Position 0 is the header, so selecting 1 puts the first seller at child 0.
        list.setSelection(1);
        settle(100);
        return texts(list.getChildAt(0));
    }
}
