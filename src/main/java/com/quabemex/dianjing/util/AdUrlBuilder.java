/*
 * Prepares ad tracking URLs by replacing the macros listed below with values from this device.
 * View and click URLs go through the same fillMacros step, and device identifiers pass through md5
 * before they enter the URL.
 */
package com.quabemex.dianjing.util;

import android.content.Context;
import android.provider.Settings;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.api.ApiClient;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 广告监测（AdMaster/MMA）地址：把地址中的宏替换成本机数据。
 * __OS__ 系统（Android 为 0），__IMEI__、__MAC__、__ANDROIDID__ 为 MD5 后的设备标识，
 * __TS__ 为毫秒时间戳，__IP__ 为本机地址。
 */
public class AdUrlBuilder {

    /** 曝光监测地址 */
    public static String buildViewUrl(String url) {
        return fillMacros(url);
    }

    /** 点击监测地址 */
    public static String buildClickUrl(String url) {
        return fillMacros(url);
    }

    private static String fillMacros(String url) {
        // Without any "__" there is no macro to fill, so the device is never queried and the url
        // comes back as given.
        if (url == null || url.indexOf("__") < 0) {
            return url;
        }
        Context context = AppContext.context;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Each replace swaps every occurrence of its macro. The MAC is upper-cased before hashing
        // so its digest does not depend on letter case, and a null Android ID is hashed as an
        // empty string.
        return url.replace("__OS__", "0")
                .replace("__IMEI__", md5(ApiClient.getImei(context)))
                .replace("__MAC__", md5(ApiClient.getMacAddress(context).toUpperCase()))
                .replace("__ANDROIDID__", md5(androidId == null ? "" : androidId))
                .replace("__TS__", String.valueOf(System.currentTimeMillis()))
                .replace("__IP__", AdDataUtils.getIp());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, and the mask drops sign extension,
                // e.g. byte -93 (0xA3) gives "a3", so a digest is always 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
