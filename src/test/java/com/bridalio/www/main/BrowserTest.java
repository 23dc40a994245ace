/*
 * Drives the home screen's advert banner under Robolectric against a local API server that is
 * started before and stopped after each test. The test waits for the banner to be filled,
 * dismisses the dialog shown at start and clicks the page currently in view. It then builds the
 * browser activity from the intent that the click started, and checks the browser's title, the URL
 * it loaded and its Up button.
 */
package com.bridalio.www.main;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.base.browser.GeneralBrowserAty_;
import com.bridalio.www.module.main.activitys.MainAty_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.eetao.wm.R;
import standin.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home banner's first advert opens the browser with its title and page; Up closes it. */
    @Test
    public void bannerOpensBrowser() throws Exception {
        final MainAty_ main = Robolectric.buildActivity(MainAty_.class).setup().get();
        final ViewPager banner = (ViewPager) main.findViewById(R.id.vp_advert);
        // The wait also needs a dialog to exist, so the dismiss on the next line always has one to
        // act on; without it, getLatestDialog could still be null and the dismiss would throw.
        AppTestSupport.waitUntil(() -> banner != null && banner.getAdapter() != null && ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        View page = null;
        // The pager keeps several child views, and the one in view is the child whose left edge
        // equals the pager's scroll offset: the child at 0 when scrollX is 0, or the child at 720
        // after one scroll of 720 pixels. If no child matches, page stays null and the click
        // throws.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) page = banner.getChildAt(i);
        }
        // Taking the item modulo 3 accepts positions 0, 3, 6 and so on as the first advert, which
        // holds when the banner cycles through three adverts.
        assertEquals(0, banner.getCurrentItem() % 3);
        page.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        GeneralBrowserAty_ browser = Robolectric.buildActivity(GeneralBrowserAty_.class, intent).setup().get();

        Toolbar toolbar = (Toolbar) browser.findViewById(R.id.toolbar);
        assertEquals("新用户首单立减", toolbar.getTitle().toString());
        WebView webView = (WebView) browser.findViewById(R.id.webview);
        assertEquals(server.url().replace("/api.php", "/newbie.html"), shadowOf(webView).getLastLoadedUrl());
        // The Up button is an unnamed ImageButton child of the toolbar, so it is found by its
        // type.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(browser.isFinishing());
    }
}
