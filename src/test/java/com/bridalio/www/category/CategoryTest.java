/*
 * Follows one category from the home page's category grid to SortSellerAty_. It then reorders and
 * refilters that screen's seller list from the two popups in its bar, and finally opens a seller
 * in FoodListTabAty_. Each next screen is built by hand from the intent the previous screen
 * recorded. Rows are always read through names or texts after a short settle, because list
 * contents change asynchronously.
 */
package com.bridalio.www.category;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.eetao.wm.R;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.module.food.activitys.FoodListTabAty_;
import com.bridalio.www.module.main.activitys.MainAty_;
import com.bridalio.www.module.main.tabs.HomeFragmentDispatcher;
import com.bridalio.www.module.seller.aty.SortSellerAty_;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.ApiServer;

import static com.bridalio.www.AppTestSupport.settle;
import static com.bridalio.www.AppTestSupport.texts;
import static com.bridalio.www.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen qualifier keeps every seller row laid out at once, because names reads only the
 * list's current children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h820dp")
public class CategoryTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void categoryCellListsItsSellersSortedAndFilteredFromTheBar() throws Exception {
        MainAty_ main = Robolectric.buildActivity(MainAty_.class).setup().get();
        final ListView sellers = homeView(main).findViewById(R.id.listview);
        // More than one row means the home sellers have arrived; the category pager is read only
        // after that.
        waitUntil(() -> sellers.getAdapter().getCount() > 1);
        settle(100);
        ViewPager pages = homeView(main).findViewById(R.id.vp_category);
        // Page 0 of the category pager is a GridView, and its first cell is the category opened
        // below.
        GridView grid = (GridView) pages.getChildAt(0);
        assertEquals("快餐便当", texts(grid.getChildAt(0)).get(0));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The grid click only records the start intent; the category screen is built from that
        // intent.
        SortSellerAty_ screen = Robolectric.buildActivity(SortSellerAty_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        // Exactly three sellers in the server data belong to the first category.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("快餐便当", screen.getSupportActionBar().getTitle());
        assertEquals("[城隍庙小吃铺, 外滩汉堡屋, 川味小厨]", names(list).toString());

        screen.findViewById(R.id.ll_sort).performClick();
        // Robolectric keeps the latest popup on the application's shadow. While the popup shows,
        // the mask behind it is visible.
        PopupWindow sortPopup = latestPopup();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.v_mask).getVisibility());
        ListView sorts = sortPopup.getContentView().findViewById(R.id.listview);
        settle(100);
        assertEquals("[智能排序, 距离最近, 销量最高]", texts(sorts).toString());
        // Choosing the third sort closes the popup, hides the mask and writes the choice into the
        // bar. The new row order appears asynchronously, so it is waited for.
        sorts.performItemClick(sorts.getChildAt(2), 2, 0);
        assertFalse(sortPopup.isShowing());
        assertEquals(View.GONE, screen.findViewById(R.id.v_mask).getVisibility());
        assertEquals("销量最高", ((TextView) screen.findViewById(R.id.tv_sort)).getText().toString());
        waitUntil(() -> "[外滩汉堡屋, 城隍庙小吃铺, 川味小厨]".equals(names(list).toString()));

        // The category popup opens on the current category among its parent's children.
        screen.findViewById(R.id.ll_category).performClick();
        PopupWindow categoryPopup = latestPopup();
        ListView parents = categoryPopup.getContentView().findViewById(R.id.list_root);
        ListView children = categoryPopup.getContentView().findViewById(R.id.list_child);
        settle(100);
        assertEquals("[美食, 甜品饮品, 超市便利, 果蔬生鲜, 鲜花蛋糕]", texts(parents).toString());
        // The child list opens on the current category's parent. It lists the parent itself first,
        // then its subcategories.
        assertEquals("[美食, 快餐便当, 面食粥点, 川湘菜, 汉堡披萨]", texts(children).toString());
        // Choosing a different parent refills the child list for that parent and keeps the popup
        // open.
        parents.performItemClick(parents.getChildAt(1), 1, 0);
        settle(100);
        assertEquals("[甜品饮品, 奶茶果汁, 咖啡, 甜点]", texts(children).toString());
        // The first child is the parent itself. Choosing it filters by the whole parent category,
        // gives four sellers, and sets the parent as the screen title.
        children.performItemClick(children.getChildAt(0), 0, 0);
        assertFalse(categoryPopup.isShowing());
        waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("甜品饮品", screen.getSupportActionBar().getTitle());
        assertEquals("[南京路奶茶铺, 大学城甜品站, 新天地咖啡, 松江鲜花蛋糕坊]", names(list).toString());

        // The second row opens that seller's screen, titled with the seller's name.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent shop = shadowOf(screen).getNextStartedActivity();
        FoodListTabAty_ food = Robolectric.buildActivity(FoodListTabAty_.class, shop).setup().get();
        assertEquals("大学城甜品站", food.getSupportActionBar().getTitle());
    }

    /**
     * Returns the view of the first attached HomeFragmentDispatcher, and fails the test if there
     * is none.
     */
    private static View homeView(MainAty_ main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragmentDispatcher) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no home fragment");
    }

    /**
     * The most recent popup shown anywhere in the app, so it must be read right after the click
     * that opens it.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The seller name of each row on the screen. */
    private static List<String> names(ListView list) throws Exception {
        // Settles first so the rows reflect the latest adapter data. The first text of each row is
        // the seller name.
        settle(100);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(texts(list.getChildAt(i)).get(0));
        }
        return names;
    }
}
