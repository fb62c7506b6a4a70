// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). No positioning service
// here: a fix is read from the Java system property "dianjing.location" = "province,city,district";
// without it the listeners get a fix with code 62 and no address. Fixes are delivered on the main
// thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static final String LOCATION_PROPERTY = "dianjing.location";

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = read();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** Reports one fix. */
    public void start() {
        if (!started) {
            started = true;
            handler.post(deliver);
        }
    }

    public boolean isStarted() {
        return started;
    }

    /** Reports one more fix while started. */
    public void requestLocation() {
        if (started) {
            handler.post(deliver);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    private BDLocation read() {
        String value = System.getProperty(LOCATION_PROPERTY, "");
        String[] parts = value.split(",", -1);
        if (value.trim().isEmpty() || parts.length < 2) {
            return new BDLocation(BDLocation.TypeCriteriaException, null, null, null);
        }
        if (!option.needAddress) {
            return new BDLocation(BDLocation.TypeNetWorkLocation, null, null, null);
        }
        return new BDLocation(BDLocation.TypeNetWorkLocation, parts[0].trim(), parts[1].trim(),
                parts.length > 2 ? parts[2].trim() : null);
    }
}
