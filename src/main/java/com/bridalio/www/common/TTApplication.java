/*
 * Runs once at process start, before any activity: it configures the shared image loader,
 * initializes the Baidu map SDK and starts the Testin agent with local debug on.
 */
package com.bridalio.www.common;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.baidu.mapapi.SDKInitializer;
import com.testin.agent.TestinAgent;

import java.io.File;

import org.androidannotations.annotations.EApplication;

@EApplication
public class TTApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader(getApplicationContext());
        SDKInitializer.initialize(getApplicationContext());

        TestinAgent.init(this, "YOUR_TESTIN_APP_KEY");
        TestinAgent.setLocalDebug(true);
    }

    public static void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getCacheDirectory(context);
        // Three loader threads, in-memory bitmaps decoded to at most 480 by 800, one size kept per
        // image, weakly held memory entries and an unbounded disk cache in the app cache
        // directory; LIFO loads the newest request first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3).memoryCacheExtraOptions(480, 800).denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache()).diskCache(new UnlimitedDiskCache(cacheDir)).tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs().build();
        // ImageLoader refuses to load before its singleton is given a configuration.
        ImageLoader.getInstance().init(config);
    }

}
