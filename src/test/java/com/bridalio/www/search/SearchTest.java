/*
 * Tests the search screen reached from the main screen's search bar. A keyword sent by the Enter
 * key or by the search button starts the results screen, whose rows list the matching sellers and
 * open their shop. Each screen is built by hand from the intent Robolectric recorded. showResults
 * waits for the server's results before names() reads the rows.
 */
package com.bridalio.www.search;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.eetao.wm.R;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.module.food.activitys.FoodListTabAty_;
import com.bridalio.www.module.main.activitys.MainAty_;
import com.bridalio.www.module.search.aty.SearchAty_;
import com.bridalio.www.module.search.aty.SearchResultAty_;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.ApiServer;

import static com.bridalio.www.AppTestSupport.settle;
import static com.bridalio.www.AppTestSupport.texts;
import static com.bridalio.www.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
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
    public void keywordByEnterOrButtonListsItsSellersAndARowOpensTheShop() throws Exception {
        SearchAty_ search = openSearch();
        EditText input = (EditText) search.findViewById(R.id.et_search);
        input.setText("面");
        // Enter is sent as a down and an up event; the null check below shows that the pair starts
        // only one results screen.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        SearchResultAty_ results = showResults(shadowOf(search).getNextStartedActivity());
        assertNull(shadowOf(search).getNextStartedActivity());
        // The title repeats the keyword inside quotes.
        assertEquals("搜索\"面\"结果", results.getSupportActionBar().getTitle());
        ListView list = (ListView) results.findViewById(R.id.listview);
        assertEquals("[静安面馆, 松江羊肉面馆]", names(list).toString());

        // Row 0 opens the first seller's shop, whose title is the seller name.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent shop = shadowOf(results).getNextStartedActivity();
        FoodListTabAty_ food = Robolectric.buildActivity(FoodListTabAty_.class, shop).setup().get();
        assertEquals("静安面馆", food.getSupportActionBar().getTitle());

        // The search screen stays usable after a search: a new keyword sent by the button starts a
        // fresh results screen.
        input.setText("披萨");
        search.findViewById(R.id.tv_search).performClick();
        results = showResults(shadowOf(search).getNextStartedActivity());
        assertEquals("[泰晤士披萨]", names((ListView) results.findViewById(R.id.listview)).toString());
    }

    @Test
    public void emptyKeywordOpensNothing() throws Exception {
        SearchAty_ search = openSearch();
        EditText input = (EditText) search.findViewById(R.id.et_search);
        // While the field is empty, neither the button nor Enter starts a screen.
        search.findViewById(R.id.tv_search).performClick();
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    private SearchAty_ openSearch() {
        MainAty_ main = Robolectric.buildActivity(MainAty_.class).setup().get();
        main.findViewById(R.id.ll_search).performClick();
        return Robolectric.buildActivity(SearchAty_.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static SearchResultAty_ showResults(Intent intent) throws Exception {
        SearchResultAty_ results = Robolectric.buildActivity(SearchResultAty_.class, intent).setup().get();
        final ListView list = (ListView) results.findViewById(R.id.listview);
        // Waits for the server's results to fill the adapter, then settles so the rows are laid
        // out as child views, which is what names() reads.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        settle(100);
        return results;
    }

    /** The seller name of each row on the screen. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Takes the first text in each row as the seller name; only rows on screen are
            // children, so rows off screen are left out.
            names.add(texts(list.getChildAt(i)).get(0));
        }
        return names;
    }
}
