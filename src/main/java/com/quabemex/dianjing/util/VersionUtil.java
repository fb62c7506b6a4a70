/*
 * Collects helpers shared by many screens: the installed version with BuildInfo fallbacks, toasts
 * posted to the main thread, PNG encoding, scaling and box blur of bitmaps, checks on server time
 * strings, and handing downloads to DownloadService. The download path shares state with
 * HeldListener. download registers a wrapper with the service and keeps it in heldListeners,
 * getDownListener finds it by url, and the wrapper removes itself when the service reports the
 * end.
 */
package com.quabemex.dianjing.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.Toast;

import com.quabemex.dianjing.BuildInfo;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.util.download.DownloadConstants;
import com.quabemex.dianjing.util.download.DownloadEvents.DownListener;
import com.quabemex.dianjing.util.download.DownloadEvents.DownTaskRegistry;
import com.quabemex.dianjing.util.download.DownloadService;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 版本信息和页面常用的小工具：提示、位图、时间、下载。
 */
public class VersionUtil {

    private static final String TAG = "VersionUtil";

    /** 服务器下发的起止时间格式 */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Bound to the main looper when the class loads, so every posted toast runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** DownloadService 只弱引用监听，下载结束前由这里持有 */
    private static final Set<DownListener> heldListeners = Collections.synchronizedSet(new HashSet<DownListener>());

    public static int getVersionCode(Context context) {
        // When the package lookup fails, BuildInfo.VERSION_CODE is returned instead.
        PackageInfo info = getPackageInfo(context);
        return info == null ? BuildInfo.VERSION_CODE : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A failed lookup and a null versionName both give BuildInfo.VERSION_NAME.
        return info == null || info.versionName == null ? BuildInfo.VERSION_NAME : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 fetches only the basic fields, which is enough for versionCode and
            // versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logException(TAG, e);
            return null;
        }
    }

    /** 短提示，可在任意线程调用 */
    public static void showToast(final Context context, final String text) {
        ToastUtil.checkMainThread(context, text);
        // The toast is always posted, even from the main thread, so it appears after the current
        // message finishes, not during this call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** PNG 编码；recycle 为 true 时随后回收原图 */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality value, so 100 has no effect. The whole image is encoded before
        // recycle runs, so the returned bytes stay valid.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /** 缩放为 size x size 的缩略图 */
    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        // Both sides become size, so a non-square source is stretched; filtering smooths the
        // result.
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Null or already recycled bitmaps are skipped, so a second call does nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 模糊后的副本：半径为 radius 的方框模糊，横竖各做一遍。
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Two int arrays of w*h pixels are needed. The source bitmap is only read and never
        // changed.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // The first pass blurs rows: h lines of w pixels, step 1, line stride w. The second swaps
        // roles to blur columns: w lines of h pixels, step w, line stride 1, writing back into
        // pixels.
        boxBlur(pixels, temp, w, h, 1, w, radius);
        boxBlur(temp, pixels, h, w, w, 1, radius);
        // The result is always ARGB_8888, whatever the source config.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * 沿一个方向的滑动平均。lines 条线，每条 length 个像素；step 为线内相邻像素的下标差，
     * lineStep 为相邻两条线起点的下标差。
     */
    private static void boxBlur(int[] src, int[] dst, int length, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            // base is the index of the line's first pixel, and pixel i of the line sits at base +
            // i * step.
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so edge pixels average fewer neighbours.
                // E.g. with radius 2, i = 0 averages indices 0 to 2 (n = 3) while i = 5 averages 3
                // to 7 (n = 5).
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                for (int k = from; k <= to; k++) {
                    int c = src[base + k * step];
                    // The unsigned shift keeps alpha in 0 to 255 even when the top bit is set, as
                    // it is for opaque pixels.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Integer division truncates each channel average. With radius 0 each pixel is
                // copied unchanged.
                dst[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /** 结束时间（yyyy-MM-dd HH:mm:ss）还没到；无法解析时为 false */
    public static boolean isNotExpired(String endTime) {
        Date end = parseTime(endTime);
        // The end must be strictly later than now, so at the exact end instant the time counts as
        // expired, while hasStarted counts the exact start as started.
        return end != null && end.getTime() > System.currentTimeMillis();
    }

    /** 开始时间（yyyy-MM-dd HH:mm:ss）已经到了；无法解析时为 false */
    public static boolean hasStarted(String startTime) {
        Date start = parseTime(startTime);
        return start != null && start.getTime() <= System.currentTimeMillis();
    }

    private static Date parseTime(String time) {
        try {
            // A new formatter is made per call because SimpleDateFormat keeps parse state and must
            // not be shared between threads. Locale.CHINA fixes the locale used for parsing.
            return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            // Failures are logged as warnings and returned as null, which both callers turn into
            // false.
            LogUtil.warn(TAG, "parseTime", "bad time " + time);
            return null;
        }
    }

    /** 时间戳是否在今天（本地时区） */
    public static boolean isToday(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        // Compares year and day of year in the default time zone, e.g. 23:59 yesterday and 00:01
        // today are two minutes apart but not the same day.
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isWifi(Context context) {
        // Compares against the exact "Wi-Fi" label that ApiClient.getNetworkName produces.
        return "Wi-Fi".equals(ApiClient.getNetworkName(context));
    }

    /** 毫秒数格式化为 "分:秒"，如 185000 -> "03:05" */
    public static String formatTime(int millis) {
        // Minutes are not wrapped into hours, e.g. 3725000 ms gives "62:05", and leftover
        // milliseconds are dropped.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 交给 DownloadService 下载 url。先绑定服务登记 listener（onStart 表示完成，onProgress 为百分比，
     * onComplete 表示出错），再发 type 6 的下载请求；绑定拿不到服务时照常下载，只是没有回调。
     *
     * @param key      下载项名称（DownloadConstants.APP_NAME）
     * @param downType 1 或 3 时进度经 listener 回调，其他值发广播
     */
    public static void download(Context context, final String url, final String key, final int downType,
                                final DownListener listener) {
        // The application context is used so the binding and service start do not depend on the
        // caller's lifetime.
        final Context appContext = context.getApplicationContext();
        // Without a listener nothing is wrapped or registered, and the download request is still
        // sent.
        final DownListener held = listener == null ? null : new HeldListener(url, listener);
        appContext.bindService(new Intent(appContext, DownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                boolean hasListener = false;
                // asInterface returns the service's own object in this process, or a proxy
                // otherwise.
                DownTaskRegistry registry = DownTaskRegistry.Stub.asInterface(binder);
                if (registry != null && held != null) {
                    try {
                        registry.setListener(url, held);
                        // Added only after the service accepted it. This strong reference keeps
                        // the wrapper alive until it removes itself.
                        heldListeners.add(held);
                        hasListener = true;
                    } catch (RemoteException e) {
                        LogUtil.logException(TAG, e);
                    }
                } else if (held != null) {
                    LogUtil.warn(TAG, "download", "DownloadService not bound, no callback for " + url);
                }
                Intent intent = new Intent(appContext, DownloadService.class);
                intent.setAction("com.dianjing.download");
                intent.putExtra("type", 6);
                intent.putExtra("url", url);
                intent.putExtra(DownloadConstants.APP_NAME, key);
                // Tells the service whether a callback is registered for this url.
                intent.putExtra("Listener", hasListener);
                intent.putExtra("down_type", downType);
                // The service is started before unbinding, so dropping the binding right after
                // does not stop it.
                appContext.startService(intent);
                // Each connection serves a single request, so onServiceDisconnected has nothing to
                // clean up.
                appContext.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /** 正在下载 url 的监听；没有进行中的下载时为 null */
    public static DownListener getDownListener(String url) {
        // Iterating a synchronizedSet requires holding its lock by hand, or a concurrent add or
        // remove could break the loop.
        synchronized (heldListeners) {
            for (DownListener held : heldListeners) {
                // The cast holds because download only adds HeldListener objects. If a url has
                // several pending downloads, whichever the set yields first is returned.
                if (((HeldListener) held).url.equals(url)) {
                    return held;
                }
            }
        }
        return null;
    }

    /** 转发给调用者的监听，下载结束（完成或出错）后不再持有 */
    private static class HeldListener extends DownListener.DownListenerStub {
        private final String url;
        private final DownListener target;

        HeldListener(String url, DownListener target) {
            this.url = url;
            this.target = target;
        }

        @Override
        public void onStart(String url) throws RemoteException {
            // Removed before forwarding, so getDownListener stops returning it even if the
            // target's callback throws.
            heldListeners.remove(this);
            target.onStart(url);
        }

        @Override
        public void onProgress(long percent) throws RemoteException {
            // Progress is forwarded without touching the set, so the wrapper stays findable while
            // the download runs.
            target.onProgress(percent);
        }

        @Override
        public void onComplete(String msg) throws RemoteException {
            heldListeners.remove(this);
            target.onComplete(msg);
        }
    }
}
