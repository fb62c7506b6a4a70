/*
 * Exposes the network type name by delegating to ApiClient.getNetworkName, so both always report
 * the same labels.
 */
package com.quabemex.dianjing.util;

import android.content.Context;

import com.quabemex.dianjing.api.ApiClient;

/**
 * 网络类型
 */
public class NetworkUtil {

    /** "Wi-Fi"、"2G"、"3G"、"4G"、"未知"，没有网络时为 "无" */
    public static String getNetworkType(Context context) {
        return ApiClient.getNetworkName(context);
    }
}
