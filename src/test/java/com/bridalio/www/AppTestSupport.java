/*
 * Helpers for Robolectric tests of the app. startServer starts a fresh ApiServer, puts its address
 * in the api.url system property and clears the static session and image-loader state, so each
 * test calls it first, usually from @Before. signIn then repeats the login screen's API calls
 * against that server. waitUntil and settle drive the paused main looper while worker threads talk
 * to the server, pull fires a swipe-to-refresh, and texts collects what a view tree shows for
 * assertions.
 */
package com.bridalio.www;

import android.content.Context;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.TTApplication;
import com.bridalio.www.common.UserSessionFactory;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import lanritra.unity.User;
import org.robolectric.RuntimeEnvironment;
import standin.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh API stand-in and points the app at it, clears what the app keeps in static
 * fields between tests, and waits for the app's background work and main-thread posts.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** A fresh stand-in with the seed data; the app's static state is cleared. */
    public static ApiServer startServer() throws Exception {
        // Set before any activity is built, so whatever the app reads from api.url during this
        // test is this server's address.
        ApiServer server = ApiServer.start(0);
        System.setProperty("api.url", server.url());
        // These statics outlive a test inside one JVM; without clearing, a token or city from the
        // previous test would leak in, and AddressesTest, for one, waits for city to be filled
        // again.
        SessionManager.token = null;
        SessionManager.location = null;
        SessionManager.city = null;
        SessionManager.address = null;
        // The field is private, so reflection nulls it; getInstance can then no longer hand back
        // the SessionManager made for an earlier test.
        Field instance = UserSessionFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The image loader is a static too: give it this test's cache folder, as a new process would.
        ImageLoader.getInstance().destroy();
        TTApplication.initImageLoader(RuntimeEnvironment.getApplication());
        return server;
    }

    /**
     * Signs a seeded user in as LoginAty does (token, login, member info, saved user), off the
     * main thread.
     */
    public static void signIn(final Context context, final String username, final String password) throws Exception {
        // A one-cell array lets the anonymous Runnable hand an exception back, since a captured
        // local must be effectively final.
        final Exception[] failure = new Exception[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SessionManager session = UserSessionFactory.getInstance(context);
                    ShopApiClient client = new ShopApiClient(context);
                    // The token is loaded first because both later calls pass it; nothing returned
                    // by login is checked, so the member info status alone decides success.
                    String token = session.loadToken(context);
                    client.login(token, username, password);
                    User user = new Gson().fromJson(client.getMemberInfo(token), User.class);
                    // A non-ok answer becomes an exception with the server's message, so a bad
                    // sign-in fails the test instead of saving whatever data came back.
                    if (!"ok".equals(user.status)) {
                        throw new IllegalStateException(user.message);
                    }
                    session.saveUser(context, user.getData());
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        // join makes signIn blocking: it returns only after the user is saved or a failure is
        // captured.
        thread.start();
        thread.join();
        // Rethrown on the caller's thread, with its original type, so JUnit reports it.
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Runs the main looper (its clock moving with the real one) until the condition holds, or fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Each round advances the paused main looper by 20 ms and runs what became due, checks the
        // condition, then sleeps 20 ms so worker threads can progress. The deadline is tested only
        // after a false result, so a condition that turns true in the last round still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the background work finish for a while and runs what it posted. */
    public static void settle(long millis) throws Exception {
        // Unlike waitUntil it always spends the full time; settle(3000) makes at most 150 rounds,
        // since each sleeps 20 ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * What a SwipeRefreshLayout does when a pull is let go: it calls its refresh listener (from the
     * end of its spinner animation, which does not run here).
     */
    public static void pull(View layout) throws Exception {
        // Reads the private mListener and calls it directly; a layout with no listener set gives a
        // NullPointerException, and a view that is not a SwipeRefreshLayout makes get throw.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An unshown view ends the walk for its whole subtree, so texts under hidden parents are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Subclasses such as Button and EditText count as TextViews; empty texts are dropped, so a
        // blank field adds nothing.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth first in child index order, so a group's children come out in the order they
            // sit in the group.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
