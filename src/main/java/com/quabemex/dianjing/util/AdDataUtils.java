/*
 * Gathers device, channel and network facts for statistics reports. getChannel, isRom and getIp
 * each answer one question and fall back to "" or false. buildEventData combines them with
 * ApiClient, PreferenceStore and VersionUtil values into one flat JSON event, with numbers written
 * as strings.
 */
package com.quabemex.dianjing.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.api.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * 统计和广告上报用到的设备与渠道数据
 */
public class AdDataUtils {

    private static final String TAG = "AdDataUtils";

    /** 渠道号：清单 meta-data "PID"，没有时为 "" */
    public static String getChannel(Context context) {
        try {
            // GET_META_DATA is needed, or metaData stays null. toString also turns a numeric
            // manifest value, which Android stores as an Integer, into text.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                Object pid = appInfo.metaData.get("PID");
                if (pid != null) {
                    return pid.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logException(TAG, e);
        }
        return "";
    }

    /** 应用是否随系统 ROM 预装（系统应用） */
    public static boolean isRom() {
        // Tests only FLAG_SYSTEM in the app's own flags, so a build the user installed reports
        // false.
        return (AppContext.context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /** 本机第一个非回环 IPv4 地址，没有时为 "" */
    public static String getIp() {
        try {
            // Walks interfaces and their addresses in the order the system lists them and stops at
            // the first match. The 4-byte length test skips IPv6 addresses.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtil.logException(TAG, e);
        }
        return "";
    }

    /**
     * 一条统计事件：与 ApiClient.reportAction 上报的字段相同（bid 为事件号，action 为事件名）。
     */
    public static JSONObject buildEventData(Context context, int id, String action) {
        JSONObject data = new JSONObject();
        try {
            data.put("uid", PreferenceStore.getUid(context));
            // Device local time with seconds, using a formatter created on each call.
            data.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            data.put("pid", getChannel(context));
            data.put("devid", ApiClient.getImei(context));
            // Numbers become strings by appending "", e.g. version code 12 becomes "12"; bid and
            // rom follow the same pattern.
            data.put("ver", VersionUtil.getVersionCode(context) + "");
            data.put("imei", ApiClient.getImei(context));
            data.put("imsi", ApiClient.getImsi(context));
            data.put("model", ApiClient.getModel());
            data.put("maker", ApiClient.getManufacturer());
            data.put("action", action);
            data.put("bid", id + "");
            data.put("carr", ApiClient.getNetworkName(context));
            data.put("net", ApiClient.getCarrierName(context));
            data.put("appname", "dianjing");
            data.put("rom", (isRom() ? 1 : 0) + "");
            data.put("ip", getIp());
        } catch (JSONException e) {
            LogUtil.logException(TAG, e);
        }
        return data;
    }
}
