// Stand-in for the Baidu location SDK's client (com.baidu.location.e_2, shrunk name of
// LocationClient; LocationClient extends it). No positioning service here: a fix is read from the
// Java system property "dianjing.location" = "province,city,district"; without it the listeners get
// a fix with code 62 and no address. Fixes are delivered on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class e_2 {
    public static final String LOCATION_PROPERTY = "dianjing.location";

    private final List<b_2> listeners = new ArrayList<b_2>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = read();
            for (b_2 listener : new ArrayList<b_2>(listeners)) {
                listener.a(location);
            }
        }
    };
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public e_2(Context context) {
    }

    /** getLocOption */
    public LocationClientOption a() {
        return option;
    }

    /** setLocOption */
    public void a(LocationClientOption option) {
        this.option = option;
    }

    /** registerLocationListener */
    public void b(b_2 listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** start: reports one fix. */
    public void h() {
        if (!started) {
            started = true;
            handler.post(deliver);
        }
    }

    /** isStarted */
    public boolean e() {
        return started;
    }

    /** requestLocation: reports one more fix while started. */
    public void d() {
        if (started) {
            handler.post(deliver);
        }
    }

    /** stop */
    public void i() {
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
