/*
 * Helpers shared by the orders tests for tapping a tab, reaching the page of its fragment, and
 * waiting for a list's rows.
 */
package com.bridalio.www.orders;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.eetao.wm.R;

import com.bridalio.www.AppTestSupport;

/** Taps a tab of a TabLayout and finds the shown page of a given fragment class. */
final class OrdersScreen {

    private OrdersScreen() {
    }

    /** Taps tab index of the screen's TabLayout (id) and returns the view of its fragment of class cls. */
    static View openTab(FragmentActivity activity, int tabLayoutId, int index, Class<? extends Fragment> cls) {
        TabLayout tabs = (TabLayout) activity.findViewById(tabLayoutId);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        // A TabLayout's only child is its strip of tab views, so the tap above hits tab index.
        // Then the first fragment of class cls in the manager's list is returned; if there is
        // none, the AssertionError fails the test.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Waits until the list shows n rows and returns it. */
    static ListView rows(View page, final int n) throws Exception {
        final ListView list = (ListView) page.findViewById(R.id.listview);
        // Counts laid-out child views, not adapter items, and waits for exactly n, so a list
        // showing more rows keeps waiting.
        AppTestSupport.waitUntil(() -> list.getChildCount() == n);
        return list;
    }
}
