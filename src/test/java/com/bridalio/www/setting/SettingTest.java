/*
 * Tests the settings screen and its loading dialog against the test server. The first test reaches
 * settings from the main screen's third tab and checks the app name and the image cache clearing.
 * It then checks for updates twice: once while the server offers a newer version, which shows the
 * update dialog and its download link, and once after the server's release build is changed, which
 * gives only a toast. The second test drives the loading dialog directly.
 */
package com.bridalio.www.setting;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.common.views.LoadingDialog;
import com.bridalio.www.common.views.UpdateDialog;
import com.bridalio.www.module.main.activitys.MainAty_;
import com.bridalio.www.module.setting.activitys.SettingAty_;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** My tab's settings item: name and version, the image cache shrinks when cleared, the version check. */
    @Test
    public void settingsClearCacheAndCheckVersion() throws Exception {
        final MainAty_ main = Robolectric.buildActivity(MainAty_.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.listview);
        // The home list must load and a dialog must pop up at start; that dialog is dismissed and
        // the screen settled before the tabs are used.
        AppTestSupport.waitUntil(() -> list.getCount() > 1 && ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        AppTestSupport.settle(1000);
        // The click goes to the parent of tab 2's custom view, which is the tab view that takes
        // the tap.
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        ((View) tabs.getTabAt(2).getCustomView().getParent()).performClick();
        // The settings entry exists only once the tab's page has been built.
        AppTestSupport.waitUntil(() -> main.findViewById(R.id.ac_more_setting) != null);
        main.findViewById(R.id.ac_more_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        final SettingAty_ setting = Robolectric.buildActivity(SettingAty_.class, intent).setup().get();

        assertEquals("外卖1.0", ((TextView) setting.findViewById(R.id.tv_name)).getText().toString());
        final TextView cacheSize = (TextView) setting.findViewById(R.id.image_cache_size);
        AppTestSupport.waitUntil(() -> cacheSize.getText().length() > 0);
        // The size text reads like "120KB"; stripping "KB" leaves the number, which must be above
        // 0 so that a shrink can be seen.
        int before = Integer.parseInt(cacheSize.getText().toString().replace("KB", ""));
        assertTrue("cache " + before, before > 0);
        setting.findViewById(R.id.ll_clear_cache).performClick();
        // Clearing counts as done once the size has dropped below the first reading and the latest
        // dialog is no longer showing.
        AppTestSupport.waitUntil(() -> Integer.parseInt(cacheSize.getText().toString().replace("KB", "")) < before
                && !ShadowDialog.getLatestDialog().isShowing());

        setting.findViewById(R.id.tv_check_version).performClick();
        // The server offers version 2.1.0, so the check ends in the update dialog rather than a
        // toast.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
                && ShadowDialog.getLatestDialog().isShowing());
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.texts(dialog.getWindow().getDecorView()).contains("更新   版本: 2.1.0"));
        // Confirming opens the download page with ACTION_VIEW, at the address next to the server's
        // api.php.
        dialog.confirmButton.performClick();
        Intent download = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.url().replace("/api.php", "/download.html"), download.getDataString());
        dialog.dismiss();

        // Once the server's release build is changed, the same check finds nothing newer and only
        // shows a toast.
        server.store().setReleaseBuild("20170724");
        setting.findViewById(R.id.tv_check_version).performClick();
        AppTestSupport.waitUntil(() -> "已是最新版本".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The loading dialog: a show posted and dismissed in one pass never appears, and none outlives its screen. */
    @Test
    public void loadingDialogNeverOutlivesItsDismissOrItsScreen() throws Exception {
        ActivityController<SettingAty_> controller = Robolectric.buildActivity(SettingAty_.class).setup();
        SettingAty_ setting = controller.get();
        // Posted and dismissed before the looper runs, so after 200 ms no loading dialog may be
        // showing.
        setting.postLoadingDialog("正在检测...");
        setting.dismissLoadingDialog();
        AppTestSupport.settle(200);
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());

        setting.postLoadingDialog("正在检测...");
        // With no dismiss, the posted dialog shows once the looper has run.
        AppTestSupport.settle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());
        // Destroying the screen must close the dialog along with it.
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
    }
}
