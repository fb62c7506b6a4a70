/*
 * Asks the update server whether a newer build exists and reacts on the UI thread of a given view.
 * checkAppVersion reads the local version code and passes it to upAppUpinfo with the fixed package
 * name, platform and "4.0". upAppUpinfo hands ApiClient.checkAppUpdate an OkHttp callback. That
 * callback reads the body on the network thread, then posts a Runnable to the view that branches
 * on the status code. A 200 response compares versions and reports through UpdateCallback, and a
 * 403 response clears the stored session and registers again. registerIfNeeded triggers the same
 * register-or-login separately, and both paths share state through PreferenceStore.
 */
package com.quabemex.dianjing.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;

import java.io.IOException;

import org.json.JSONObject;

public class AppUpdater {

    /**
     * Receives the result of checkAppVersion inside Runnables posted to the view, so both methods
     * run on that view's thread; onNewVersion gets the download url, intro text and version name
     * from the response JSON.
     */
    public interface UpdateCallback {
        void onNewVersion(String sdpath, String serverintro, String vnamestr);

        void onError(Exception e);
    }

    /**
     * Starts registration only when the stored uid is null or empty; with a uid already stored it
     * does nothing.
     */
    public static void registerIfNeeded() {
        String uid = PreferenceStore.getUid(AppContext.instance);
        if (TextUtils.isEmpty(uid)) {
            ApiClient.registerOrLogin(AppContext.instance);
        }
    }

    /**
     * tmpflag picks the toasts: 1 suppresses all of them, and 2 also allows the up-to-date toast.
     * Any other value shows only the 500 error toast. showToast is checked only on the 200 path
     * where no newer version exists, and v must not be null because every result is posted to it.
     */
    public static void checkAppVersion(View v, boolean showToast,
                                       int tmpflag, UpdateCallback callback, Context ctx) {
        int ver = VersionUtil.getVersionCode(ctx);
        LogUtil.print("version is ======" + ver);
        upAppUpinfo(v, showToast, tmpflag, callback, ctx, "com.quabemex.dianjing", "" + ver, "android", "4.0");
    }

    private static void upAppUpinfo(final View v, final boolean showToast, final int tmpflag, final UpdateCallback callback, final Context ctx, String pkgname, String vcode, String os, String ver) {
        final Context context = ctx;
        Callback okCallback = new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                LogUtil.log("upAppUpinfo", e);
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                LogUtil.debug("upAppUpinfo  onResponse", "");
                // Read here, off the UI thread; the Runnable below only parses it.
                final String body = response.body().string();

                v.post(new Runnable() {
                    // Per-Runnable holders for the parsed JSON and any parse error.
                    JSONObject jsonobject;
                    Exception rex;

                    @Override
                    public void run() {
                        int code = response.code();
                        LogUtil.debug("upAppUpinfo", "" + code);
                        switch (code) {
                            case 200:
                                try {
                                    jsonobject = new JSONObject(body);

                                } catch (Exception e) {
                                    // A parse failure breaks out of the switch, so no preference
                                    // is written and no version comparison happens.
                                    rex = e;
                                    if (callback != null)
                                        callback.onError(rex);
                                    break;
                                }

                                String sAppDurl = jsonobject.optString("url");
                                String sAppVersion = jsonobject.optString("ver");
                                String sAppIn = jsonobject.optString("intro");
                                String sVName = jsonobject.optString("vname");

                                // The server version is stored before the comparison, even when it
                                // is empty.
                                PreferenceStore.setString("serverversion", sAppVersion);
                                LogUtil.debug("upAppUpinfo  sAppVersion", "" + sAppVersion);
                                // An empty or missing "ver" ends handling here, with no callback
                                // and no toast.
                                if (!TextUtils.isEmpty(sAppVersion)) {
                                    int remoteVersion = Integer.valueOf(sAppVersion);
                                    int localVersion = VersionUtil.getVersionCode(context);
                                    // Strictly greater only: remote "12" against local 11 reports
                                    // a new version, while remote "11" against local 11 takes the
                                    // up-to-date branch.
                                    if (remoteVersion > localVersion) {
                                        // SettingPage checks without a callback.
                                        if (callback != null)
                                            callback.onNewVersion(sAppDurl, sAppIn, sVName);
                                    } else {
                                        if (showToast && tmpflag != 1) {
                                            if (tmpflag == 2) {
                                                Toast.makeText(ctx, R.string.latestversion, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }


                                break;

                            case 403:
                                // A 403 response discards the user record, uid, "atok" and "time",
                                // then registers or logs in again; the UpdateCallback is not
                                // called on this path.
                                LocalUserStore.clearUser();
                                PreferenceStore.setUid(context, "");
                                PreferenceStore.setString("atok", "");
                                PreferenceStore.setString("time", "");
                                ApiClient.registerOrLogin(context);

                                break;

                            case 404:
                            // 404 and 429 are both treated as "already the latest version", and
                            // they toast only when tmpflag is 2.
                            case 429:
                                if (tmpflag != 1) {
                                    if (tmpflag == 2) {
                                        Toast.makeText(ctx, R.string.latestversion, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                LogUtil.log("upAppUpinfo", "已经是最新版本了:" + code);
                                break;
                            case 500:
                                if (tmpflag != 1) {
                                    Toast.makeText(ctx, "服务器错误", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        };
        // Only sends the request; all result handling happens later in okCallback.
        ApiClient.checkAppUpdate(ctx, pkgname, vcode, os, ver, okCallback);

    }
}
