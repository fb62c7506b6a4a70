/*
 * Listens for time, connectivity and battery broadcasts and turns each into a call on a
 * StatusNotifier. Time events call onDone. Connectivity events pass a coded network type to
 * onResult. Battery events get computed extras added to the intent, which is then passed to
 * handleIntent. register and unregister must be paired on the context given to the constructor.
 */
package com.quabemex.dianjing.lockScreen.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.quabemex.dianjing.util.LogUtil;

public class NetworkStatusMonitor {
    private Context context;
    private StatusNotifier mediator;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;
    private String tag = NetworkStatusMonitor.class.getSimpleName();

    public NetworkStatusMonitor(Context context, StatusNotifier mediator) {
        this.context = context;
        this.mediator = mediator;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.log(tag, "onReceive", action);
            if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                mediator.onDone();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Result codes: -1 means no available, connected network; 11 to 13 give WiFi
                // signal strength; 2, 3 and 4 give the mobile generation; -2 stays for other
                // network types or unknown mobile subtypes.
                int ret = -2;
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable() && info.isConnected()) {
                    int type = info.getType();
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        ret = getWifiType();
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        ret = getNetworkTypeFromCode(telephonyManager.getNetworkType());
                    }
                } else {
                    ret = -1;
                }
                mediator.onResult(ret);
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // Example: level 45 with scale 50 gives 4500 / 50 = 90. Missing extras or a zero
                // scale leave the level at 0.
                int rawlevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int level = 0;
                if (rawlevel >= 0 && scale > 0) {
                    level = (rawlevel * 100) / scale;
                }
                // True only while plugged in and below 100%, so a full battery on the charger
                // reports false.
                boolean chargerConnected = intent.getIntExtra("plugged", 0) > 0 && level < 100;
                // The extras are written into the received intent itself, which handleIntent then
                // relabels and rebroadcasts; consumers must read the key "chargeLLevel" as
                // spelled.
                intent.putExtra("chargerConnected", chargerConnected);
                intent.putExtra("chargeLLevel", level);
                mediator.handleIntent(intent);
            }
        }
    };

    public void register() {
        IntentFilter filter = new IntentFilter();
        // TIME_TICK arrives once a minute and only to receivers registered in code.
        // BATTERY_CHANGED is sticky, so registering delivers the current battery state right away.
        filter.addAction(android.content.Intent.ACTION_TIME_TICK);
        filter.addAction(android.content.Intent.ACTION_TIME_CHANGED);
        filter.addAction(android.content.Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        // Must follow register; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        context.unregisterReceiver(receiver);
    }

    /**
     * Maps a TelephonyManager network type to a generation number; any type not listed returns -2,
     * the same code used for unknown networks.
     */
    int getNetworkTypeFromCode(int networkCode) {
        switch (networkCode) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return -2;
        }
    }

    /**
     * Example: -45 dBm gives 11, -65 gives 12, and -85 or any positive reading gives 13.
     */
    private int getWifiType() {
        WifiInfo info = wifiManager.getConnectionInfo();
        int rssi = info.getRssi();
        if (rssi <= 0 && rssi >= -50) {
            return 11;
        } else if (rssi < -50 && rssi >= -80) {
            return 12;
        } else {
            return 13;
        }
    }
}
