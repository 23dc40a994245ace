/*
 * Covers commenting on the demo user's finished order. setUp opens the orders tab of the main
 * screen and waits for its two rows. openComment then builds the comment screen by hand from the
 * intent that row 1's tap recorded. The main test rates, writes and posts a comment, hands the
 * result back to the main screen, and finds the comment on that seller's comments tab. The other
 * test shows that empty and blank texts are refused.
 */
package com.bridalio.www.orders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.module.comment.aty.CommentAty_;
import com.bridalio.www.module.comment.list.CommentListFragmentImpl;
import com.bridalio.www.module.food.activitys.FoodListTabAty_;
import com.bridalio.www.module.main.activitys.MainAty_;
import com.bridalio.www.module.main.fragment.OrderFragment;
import com.bridalio.www.module.main.tabs.HomeFragmentDispatcher;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.com.eetao.wm.R;
import lanritra.unity.Seller;
import standin.server.ApiServer;

import static com.bridalio.www.AppTestSupport.texts;
import static com.bridalio.www.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Commenting on a finished order from the orders tab. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    private ApiServer server;
    private MainAty_ main;
    private ListView orders;
    /**
     * Set by openComment, so a test can check the request code and feed a result back to main with
     * the same intent.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        AppTestSupport.signIn(app, "demo", "123456");
        main = Robolectric.buildActivity(MainAty_.class).setup().get();
        // Tab 1 is the orders page; rows waits for exactly 2 laid-out rows, the delivering order
        // and the finished one.
        orders = OrdersScreen.rows(OrdersScreen.openTab(main, R.id.tabLayout, 1, OrderFragment.class), 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the comment button of the finished order (row 1) and opens the screen it starts. */
    private CommentAty_ openComment() {
        orders.getChildAt(1).findViewById(R.id.tv_comment).performClick();
        // Takes the intent the tap started for a result; the comment screen is built from it,
        // because Robolectric does not launch it.
        started = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(CommentAty_.class, started.intent).setup().get();
    }

    @Test
    public void threeStarAnonymousCommentMarksTheOrderAndShowsForTheSeller() throws Exception {
        final CommentAty_ comment = openComment();
        assertEquals(100, started.requestCode);
        assertEquals("城隍庙小吃铺", ((TextView) comment.findViewById(R.id.tv_name)).getText().toString());
        // Star buttons carry their count as a tag; tag "3" must show the third rating view and
        // leave the fourth hidden.
        comment.getWindow().getDecorView().findViewWithTag("3").performClick();
        assertTrue(comment.findViewById(R.id.rating_3).isShown());
        assertFalse(comment.findViewById(R.id.rating_4).isShown());
        comment.findViewById(R.id.anonymously).performClick();
        ((EditText) comment.findViewById(R.id.comment)).setText("小笼包很鲜");
        // The counter shows the length of the text: the five characters typed give "5".
        assertEquals("5", ((TextView) comment.findViewById(R.id.comment_text_size)).getText().toString());
        shadowOf(comment).clickMenuItem(R.id.action_comment);
        // Posting goes to the server, so the screen finishes only once that answer has arrived.
        waitUntil(() -> comment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());

        // Robolectric does not deliver results on its own; passing RESULT_OK back makes the orders
        // page refresh, after which row 1 no longer shows the comment button text.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitUntil(() -> !texts(orders.getChildAt(1)).contains("评价"));

        // the seller's comments tab: home -> the seller's row -> second tab
        View home = OrdersScreen.openTab(main, R.id.tabLayout, 0, HomeFragmentDispatcher.class);
        final ListView sellers = (ListView) home.findViewById(R.id.listview);
        final HeaderViewListAdapter adapter = (HeaderViewListAdapter) sellers.getAdapter();
        // Positions in a HeaderViewListAdapter count the headers first, so seller rows start at
        // getHeadersCount(); the wait makes sure real rows have loaded.
        waitUntil(() -> adapter.getCount() > adapter.getHeadersCount());
        for (int i = adapter.getHeadersCount(); i < adapter.getCount(); i++) {
            if ("城隍庙小吃铺".equals(((Seller) adapter.getItem(i)).sellername)) {
                // Clicks every row whose seller matches; the first intent this starts is the one
                // used to build the shop screen below.
                sellers.performItemClick(null, i, i);
            }
        }
        FoodListTabAty_ shop = Robolectric.buildActivity(FoodListTabAty_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The shop screen's tab layout has its own id; there, tab 1 is the comments list.
        final View comments = OrdersScreen.openTab(shop, R.id.tab_layout, 1, CommentListFragmentImpl.class);
        waitUntil(() -> texts(comments).contains("小笼包很鲜"));
        ListView list = (ListView) comments.findViewById(R.id.listview);
        // The first row below the list headers must be the new comment, shown as anonymous and
        // with 3 stars.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertTrue(texts(row).containsAll(Arrays.asList("匿名用户", "小笼包很鲜")));
        assertEquals(3f, ((RatingBar) row.findViewById(R.id.rating_bar)).getRating(), 0f);
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        final CommentAty_ comment = openComment();
        shadowOf(comment).clickMenuItem(R.id.action_comment);
        // An empty text is refused by the screen itself, so the toast is already there without any
        // wait.
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());

        // spaces pass the screen's check; the server's refusal is shown and the screen stays
        ShadowToast.reset();
        ((EditText) comment.findViewById(R.id.comment)).setText("   ");
        // The reset above cleared the earlier toast, so the wait below ends only on the server's
        // refusal and not on the screen's first one.
        shadowOf(comment).clickMenuItem(R.id.action_comment);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());
        // The order is still uncommented, so its row keeps the comment button text.
        assertTrue(texts(orders.getChildAt(1)).contains("评价"));
    }
}
