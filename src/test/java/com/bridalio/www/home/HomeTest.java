/*
 * Tests of the home tab: category pages and the nearby seller list with paging and
 * pull-to-refresh, the reload view when the server is down, and answers that arrive after the
 * screen is destroyed. The server's seed can be replaced through the standin.seed system property,
 * which tearDown clears so later tests get the default data back. The adapter count includes one
 * header row, so a first page of ten sellers gives 11 and a second page of one seller gives 12.
 */
package com.bridalio.www.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.com.eetao.wm.R;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.module.food.activitys.FoodListTabAty_;
import com.bridalio.www.module.main.activitys.MainAty_;
import com.bridalio.www.module.main.tabs.HomeFragmentDispatcher;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.ApiServer;

import static com.bridalio.www.AppTestSupport.settle;
import static com.bridalio.www.AppTestSupport.texts;
import static com.bridalio.www.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Cleared so that the next test's server starts from the default seed.
        System.clearProperty("standin.seed");
        server.stop();
    }

    @Test
    public void homeShowsCategoriesAndNearbySellersPageByPage() throws Exception {
        // Eleven sellers: one more than a page, so the second page holds just the last one.
        JsonObject seed = JsonParser.parseString(new String(
                Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // Removing index 11, the twelfth seller, leaves eleven. This requires the seed file to
        // hold at least twelve sellers.
        seed.getAsJsonArray("sellers").remove(11);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        // The server reads its seed when it starts, so it is stopped and restarted once the
        // property points at the edited copy.
        server.stop();
        System.setProperty("standin.seed", file.toString());
        server = AppTestSupport.startServer();
        MainAty_ main = Robolectric.buildActivity(MainAty_.class).setup().get();
        View home = homeView(main);

        // Sellers nearest the fix first, with distance (km) and discount badges, below the category pages.
        final ListView list = home.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() > 1);
        // The header plus the ten sellers of the first page.
        assertEquals(11, list.getAdapter().getCount());
        ViewPager categories = home.findViewById(R.id.vp_category);
        // There are two category pages, and the page indicator is visible.
        assertEquals(2, categories.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.indi_cate).getVisibility());
        assertTrue(texts(categories).containsAll(Arrays.asList("快餐便当", "零食饮料")));
        // Selecting position 1 puts the first seller at the top, below the header, so child 0 is
        // that seller's row.
        list.setSelection(1);
        settle(100);
        assertEquals("[人民广场便利店, 已售450份, 0.24, km, 起送￥, 10, 配送费￥, 2, 减, 在线支付满60减5]",
                texts(list.getChildAt(0)).toString());
        assertTrue(texts(list.getChildAt(1)).contains("首单立减3"));

        // The next page on reaching the end, then a pull starts again from page 1.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle(100);
        // Robolectric does not report scroll states by itself, so the idle state is fed to the
        // list's listener by hand, and that loads the next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds only the eleventh seller: 11 + 1 = 12.
        waitUntil(() -> list.getAdapter().getCount() == 12);
        list.setSelection(0);
        settle(100);
        AppTestSupport.pull(home.findViewById(R.id.swip_refresh));
        // A pull starts again from page 1, back to the header plus ten sellers, so the count is
        // 11.
        waitUntil(() -> list.getAdapter().getCount() == 11);

        // Position 1 is the first seller, because position 0 is the header. A null view is enough
        // for the click handler here.
        list.performItemClick(null, 1, 0);
        Intent shop = shadowOf(main).getNextStartedActivity();
        FoodListTabAty_ food = Robolectric.buildActivity(FoodListTabAty_.class, shop).setup().get();
        assertEquals("人民广场便利店", food.getSupportActionBar().getTitle());
    }

    @Test
    public void emptyViewReloadsOnceTheServerAnswersAgain() throws Exception {
        // The port is kept so the server can come back on the same address the app already uses.
        int port = URI.create(server.url()).getPort();
        server.stop();
        MainAty_ main = Robolectric.buildActivity(MainAty_.class).setup().get();
        View home = homeView(main);
        final View reload = home.findViewById(R.id.tv_re_load);
        final ListView list = home.findViewById(R.id.listview);
        // With the server stopped, the first load fails and the reload view appears.
        waitUntil(() -> reload.isShown());

        server = ApiServer.start(port);
        reload.performClick();
        // One click on reload fetches the first page again, giving 11 rows, and swaps the reload
        // view for the list.
        waitUntil(() -> list.getAdapter().getCount() == 11);
        assertTrue(list.isShown());
        assertFalse(reload.isShown());
    }

    /** Answers that arrive after the screen is gone are dropped. */
    @Test
    public void answersArrivingAfterLeavingAreDropped() throws Exception {
        ActivityController<MainAty_> controller = Robolectric.buildActivity(MainAty_.class).setup();
        View home = homeView(controller.get());
        final ListView list = home.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() == 11);
        // Only hot-catalog requests are counted, so the wait below ends once the pull's own
        // request reaches the server after the destroy. The settle then lets its answer reach the
        // destroyed screen before the test ends.
        final long hot = server.requestUris().stream().filter(u -> u.contains("/catalog/hot")).count();
        AppTestSupport.pull(home.findViewById(R.id.swip_refresh));
        controller.pause().stop().destroy();
        waitUntil(() -> server.requestUris().stream().filter(u -> u.contains("/catalog/hot")).count() > hot);
        settle(300);
    }

    /**
     * Returns the view of the first attached HomeFragmentDispatcher, and fails the test if none is
     * attached. HomeTest's own tests use it to find the seller list, the category pager and the
     * refresh layout.
     */
    static View homeView(MainAty_ main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragmentDispatcher) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no home fragment");
    }
}
