package com.bridalio.www.common;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.bridalio.www.common.db.TokenDao;
import com.bridalio.www.common.db.UserDao;

import lanritra.unity.db.TokenDb;
import lanritra.unity.db.UserDb;

import org.androidannotations.annotations.EBean;

/**
 * token, location and the saved strings are static and shared process-wide. Only userDb belongs to
 * the instance.
 */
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
        // A null token is read from the database again on every call until a row exists.
        if (token == null) {
            TokenDao dao = new TokenDao(context.getApplicationContext());
            TokenDb tokenDb = dao.getToken();
            if (tokenDb != null) {
                token = tokenDb.getToken();
            }
        }
        return token;
    }

    public void saveToken(Context context, TokenDb token) {
        // Null or empty tokens are ignored, and the current token is kept.
        if (token != null && token.getToken() != null && !token.getToken().equals("")) {
            // Memory is updated before the database write.
            SessionManager.token = token.getToken();
            new TokenDao(context.getApplicationContext()).save(token);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    ///                          USER
    ////////////////////////////////////////////////////////////////////////////////////////////

    public UserDb loadUser(Context context) {
        // A missing user is re-queried from the database on every call.
        if (userDb == null) {
            userDb = new UserDao(context.getApplicationContext()).getUser();
        }
        return userDb;
    }

    /**
     * Writes the cached user back, for example after its fields were changed in place. Does
     * nothing when none is cached.
     */
    public void saveUser(Context context) {
        if (userDb != null) {
            saveUser(context, userDb);
        }
    }

    public void saveUser(Context context, UserDb user) {
        // Passing null clears the cache but leaves the stored row as it is.
        userDb = user;
        if (userDb != null) {
            new UserDao(context.getApplicationContext()).saveOrUpdate(user);
        }
    }

    /**
     * Clears both the cache and the database. The token is not touched.
     */
    public void clearUser(Context context) {
        userDb = null;
        new UserDao(context.getApplicationContext()).clear();
    }

    public boolean hasUser(Context context) {
        // Checks the cache first so a cached user needs no database query.
        return userDb != null || loadUser(context.getApplicationContext()) != null;
    }

}
