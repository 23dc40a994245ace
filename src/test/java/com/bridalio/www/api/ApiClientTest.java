/*
 * Uses ShopApiClient directly on a worker thread. It logs in, binds a phone, reads the member info
 * back, and then checks that SessionManager reloads the same token once its static copy is
 * cleared. The worker's answers are parsed with Gson into BaseUnity and User.
 */
package com.bridalio.www.api;

import android.content.Context;

import com.bridalio.www.AppTestSupport;
import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.common.SessionManager;
import com.bridalio.www.common.UserSessionFactory;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lanritra.unity.BaseUnity;
import lanritra.unity.User;
import standin.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A token got off the main thread is kept for the next launch, and binds a phone to the signed-in user. */
    @Test
    public void tokenIsKeptAndBindsPhone() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // Slots for the token, the bind answer and the member info. The worker thread fills them,
        // and the test reads them only after join, which makes those writes visible here.
        final Object[] out = new Object[3];
        Thread thread = new Thread(() -> {
            String token = UserSessionFactory.getInstance(context).loadToken(context);
            ShopApiClient client = new ShopApiClient(context);
            // Login must come first so that bindPhone and getMemberInfo act for the demo user on
            // the same token.
            client.login(token, "demo", "123456");
            out[0] = token;
            out[1] = new Gson().fromJson(client.bindPhone(token, "13700137000"), BaseUnity.class);
            out[2] = new Gson().fromJson(client.getMemberInfo(token), User.class);
        });
        thread.start();
        thread.join();
        assertNotNull(out[0]);
        assertEquals("ok", ((BaseUnity) out[1]).status);
        // The bound phone shows up in the member info, so the binding was applied to the signed-in
        // user.
        assertEquals("13700137000", ((User) out[2]).getData().phone);

        // A new launch: nothing in memory, the token comes back from the database on the main thread.
        SessionManager.token = null;
        // With the static token cleared, loadToken must return the value the worker got, which
        // shows the token was kept outside memory.
        assertEquals(out[0], new SessionManager().loadToken(context));
    }
}
