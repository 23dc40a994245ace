/*
 * Checks how the main activity starts up and how it handles location, against a local API server
 * started for each test. The first test waits until the address, the seller list and the update
 * dialog have all arrived. It then checks the tabs, the dialog's download link and the two-press
 * Back exit. The second test turns the "standin.location.fail" system property on and off between
 * scans to cause failed and good location fixes, and reads the loading dialog through the spinner
 * helper. tearDown clears that property, so a test that fails cannot leave later tests with
 * failing fixes.
 */
package com.bridalio.www.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.common.views.LoadingDialog2;
import com.bridalio.www.common.views.UpdateDialog;
import com.bridalio.www.module.main.activitys.MainAty_;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lanritra.unity.Seller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.eetao.wm.R;
import standin.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        System.clearProperty("standin.location.fail");
        server.stop();
    }

    /** The start: tabs, the fixed address, the home page from the API, the update dialog, back twice exits. */
    @Test
    public void startShowsHomeUpdateDialogAndBackTwiceExits() throws Exception {
        final MainAty_ activity = Robolectric.buildActivity(MainAty_.class).setup().get();
        final TextView address = (TextView) activity.findViewById(R.id.tv_address);
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // One wait covers all four asynchronous results because they may arrive in any order. The
        // count must exceed 1 before row 1 is read, or getItemAtPosition would read past the end.
        AppTestSupport.waitUntil(() -> "南京东路100号".equals(address.getText().toString())
                && list.getCount() > 1
                && "人民广场便利店".equals(((Seller) list.getItemAtPosition(1)).sellername)
                && ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
        List<String> tabTexts = AppTestSupport.texts(tabs);
        assertEquals(3, tabs.getTabCount());
        assertTrue(tabTexts.toString(), tabTexts.containsAll(Arrays.asList("首页", "订单", "我的")));
        assertNull("the tinted icon is the image, not a background too",
                tabs.getTabAt(0).getCustomView().findViewById(R.id.image).getBackground());
        assertTrue(AppTestSupport.texts(list).contains("快餐便当"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.texts(dialog.getWindow().getDecorView()).contains("更新   版本: 2.1.0"));
        ((UpdateDialog) dialog).confirmButton.performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.url().replace("/api.php", "/download.html"), download.getDataString());
        dialog.dismiss();

        // The first Back only shows the toast and keeps the activity open. The second Back, sent
        // right away, finishes it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    /** A failed fix keeps the address unset and shows the spinner; the good fix a scan span later, or leaving, closes it. */
    @Test
    public void failedLocationFixShowsSpinnerUntilAGoodFix() throws Exception {
        // The property is set before setup so that the very first fix already fails.
        System.setProperty("standin.location.fail", "true");
        ActivityController<MainAty_> controller = Robolectric.buildActivity(MainAty_.class).setup();
        MainAty_ activity = controller.get();
        final TextView address = (TextView) activity.findViewById(R.id.tv_address);
        AppTestSupport.waitUntil(() -> spinner() != null);
        Dialog spinner = spinner();
        assertEquals(activity.getString(R.string.locationing), address.getText().toString());

        System.clearProperty("standin.location.fail");
        // Advancing the main looper by 300 seconds of virtual time lets the next scheduled scan
        // run. With the property cleared, that scan succeeds, fills the address and closes the
        // spinner.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.SECONDS);
        AppTestSupport.waitUntil(() -> "南京东路100号".equals(address.getText().toString()));
        assertFalse(spinner.isShowing());

        // Failing again and advancing one more period reopens the same dialog object held in
        // spinner. Destroying the activity must close it, and a dialog still showing afterwards
        // fails the last assertion.
        System.setProperty("standin.location.fail", "true");
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.SECONDS);
        AppTestSupport.waitUntil(spinner::isShowing);
        controller.pause().stop().destroy();
        assertFalse(spinner.isShowing());
    }

    /**
     * Returns the first LoadingDialog2 among the dialogs Robolectric has recorded as shown that is
     * still showing, or null. Dialogs dismissed earlier stay in that record, which is why
     * isShowing is checked.
     */
    private static Dialog spinner() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoadingDialog2 && d.isShowing()) return d;
        }
        return null;
    }
}
