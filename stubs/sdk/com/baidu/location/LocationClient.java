// Stand-in for the Baidu location SDK's LocationClient, not the real SDK: written from this app's calls only.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start() and requestLocation() each post one fix to the registered listeners on the main looper;
 * with a scan span of 1000 ms or more, start() then repeats a fix every span until stop(), which
 * drops what is not yet delivered. Each fix is read afresh from system properties:
 * <ul>
 * <li>{@code standin.location} = "lat,lng,city,street,streetNumber"
 * (default "31.2304,121.4737,上海市,南京东路,100号");</li>
 * <li>{@code standin.location.fail=true} gives a failed fix (type 63) instead of a good one (type 161).</li>
 * </ul>
 */
public class LocationClient {
    static final long FIX_DELAY_MS = 1000;
    static final String DEFAULT_LOCATION = "31.2304,121.4737,上海市,南京东路,100号";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;
    private LocationClientOption option = new LocationClientOption();

    /**
     * The context is ignored; the SDK's client uses it to reach its location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        postFix(option.scanSpan >= 1000);
    }

    /**
     * Returns 0 even when the client is not started, where the SDK returns 1 for a service not
     * started; here such a call just posts nothing.
     */
    public int requestLocation() {
        if (started) {
            postFix(false);
        }
        return 0;
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void postFix(final boolean repeat) {
        // A fix takes a moment on a device too: it arrives after the screen is up.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = readFix();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
                if (repeat) {
                    mainHandler.postDelayed(this, option.scanSpan);
                }
            }
        }, FIX_DELAY_MS);
    }

    static BDLocation readFix() {
        BDLocation location = new BDLocation();
        if (Boolean.parseBoolean(System.getProperty("standin.location.fail"))) {
            location.locType = BDLocation.TYPE_NETWORK_EXCEPTION;
            return location;
        }
        String[] parts = System.getProperty("standin.location", DEFAULT_LOCATION).split(",", 5);
        location.locType = BDLocation.TYPE_NETWORK_LOCATION;
        location.latitude = Double.parseDouble(parts[0].trim());
        location.longitude = Double.parseDouble(parts[1].trim());
        location.city = parts.length > 2 ? parts[2].trim() : "";
        location.street = parts.length > 3 ? parts[3].trim() : "";
        location.streetNumber = parts.length > 4 ? parts[4].trim() : "";
        return location;
    }
}
