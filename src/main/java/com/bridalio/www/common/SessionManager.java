/*
 * Holds the session: an access token and the signed-in user, each cached in memory and backed by
 * the database through TokenDao and UserDao. loadToken tries memory first, then the stored token,
 * and then, off the main thread only, asks the server for a new token under a class-wide lock. The
 * static fields are shared by every instance and thread, while the user cache is per instance.
 */
package com.bridalio.www.common;

import android.content.Context;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.bridalio.www.api.client.ShopApiClient;
import com.bridalio.www.common.db.TokenDao;
import com.bridalio.www.common.db.UserDao;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lanritra.unity.TokenResult;
import lanritra.unity.db.TokenDb;
import lanritra.unity.db.UserDb;

import org.androidannotations.annotations.EBean;
import org.springframework.core.NestedRuntimeException;

@EBean(scope = EBean.Scope.Singleton)
public class SessionManager {

    public static LatLng location;

    public static String city = null;
    public static String address;

    public static String token;


    private UserDb userDb;

    ////////////////////////////////////////////////////////////////////////////////////////////
    ///                          TOKEN
    ////////////////////////////////////////////////////////////////////////////////////////////

    public String loadToken(Context context) {
        // The store is read only while the in-memory token is null; after that the cached value is
        // returned.
        if (token == null) {
            TokenDao dao = new TokenDao(context.getApplicationContext());
            TokenDb tokenDb = dao.getToken();
            if (tokenDb != null) {
                token = tokenDb.getToken();
            }
        }
        // None stored yet: a background caller asks the API for one (the main thread may not).
        if (token == null && Looper.myLooper() != Looper.getMainLooper()) {
            fetchToken(context);
        }
        return token;
    }

    /**
     * getToken signs the time (epoch seconds) with md5 hex of the app code and the time; the
     * answer's token is kept through saveToken. One caller at a time, so only one token is made.
     */
    private void fetchToken(Context context) {
        // A class-wide lock with the null check inside it means threads that waited find the token
        // the first thread saved and make no second request.
        synchronized (SessionManager.class) {
            if (token != null) {
                return;
            }
            long time = System.currentTimeMillis() / 1000;
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(("YOUR_APP_CODE" + time).getBytes(StandardCharsets.UTF_8));
                StringBuilder sign = new StringBuilder();
                for (byte b : digest) {
                    // With %02x each digest byte prints as its unsigned value, so -1 gives ff; the
                    // 16 bytes give a 32-character lowercase sign.
                    sign.append(String.format("%02x", b));
                }
                String json = new ShopApiClient(context).getToken(time, sign.toString());
                TokenResult result = json == null ? null : new Gson().fromJson(json, TokenResult.class);
                // A null body or any status other than "ok" leaves the token null.
                if (result != null && "ok".equals(result.status)) {
                    saveToken(context, result.getData());
                }
            } catch (NestedRuntimeException | NoSuchAlgorithmException e) {
                // No token this time; the caller's own request then reports the failure.
            }
        }
    }

    public void saveToken(Context context, TokenDb token) {
        // A null record, null token or empty token changes nothing; otherwise memory is set before
        // the row is stored.
        if (token != null && token.getToken() != null && !token.getToken().equals("")) {
            SessionManager.token = token.getToken();
            new TokenDao(context.getApplicationContext()).save(token);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    ///                          USER
    ////////////////////////////////////////////////////////////////////////////////////////////

    public UserDb loadUser(Context context) {
        if (userDb == null) {
            userDb = new UserDao(context.getApplicationContext()).getUser();
        }
        return userDb;
    }

    public void saveUser(Context context) {
        if (userDb != null) {
            saveUser(context, userDb);
        }
    }

    /**
     * A null user clears only the memory cache; the stored row stays until clearUser.
     */
    public void saveUser(Context context, UserDb user) {
        userDb = user;
        if (userDb != null) {
            new UserDao(context.getApplicationContext()).saveOrUpdate(user);
        }
    }

    public void clearUser(Context context) {
        userDb = null;
        new UserDao(context.getApplicationContext()).clear();
    }

    public boolean hasUser(Context context) {
        // Falls back to the store when nothing is cached, and a hit fills the cache.
        return userDb != null || loadUser(context.getApplicationContext()) != null;
    }

}
