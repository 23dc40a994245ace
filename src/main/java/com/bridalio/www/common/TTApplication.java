package com.bridalio.www.common;

import android.app.Application;
import android.content.Context;

import com.a.a.a.a.a.b;
import com.a.a.a.b.a.c;
import com.a.a.b.a.g;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.c.e;
import com.baidu.mapapi.SDKInitializer;
import com.testin.agent.TestinAgent;

import java.io.File;

import org.androidannotations.annotations.EApplication;

@EApplication
public class TTApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Image loading is configured before any activity starts.
        initImageLoader(getApplicationContext());
        // The Baidu map SDK must be initialized before any map component is used.
        SDKInitializer.initialize(getApplicationContext());

        TestinAgent.init(this, "YOUR_TESTIN_APP_KEY");
        TestinAgent.setLocalDebug(true);
    }

    /**
     * Static, so it needs only a Context. The application context is used, so no activity is held.
     */
    public static void initImageLoader(Context context) {
        File cacheDir = e.a(context);
        e_2 config = new e_2.a(context).a(3).a(480, 800).a().a(new c()).a(new b(cacheDir)).a(g.LIFO)
                .b().c();
        d_2.a().a(config);
    }

}
