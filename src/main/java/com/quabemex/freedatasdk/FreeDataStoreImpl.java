package com.quabemex.freedatasdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.quabemex.freedatasdk.ui.RegisterActivity;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * 免流操作类默认实现 所有的对于免流数据的操作均由此处实现
 */
public class FreeDataStoreImpl implements FreeDataStore {

    /**
     * http代理地址保存Pref的名字
     */
    public static final String PREF_NAME = "freedata_sp";

    /**
     * 免流地址与游戏地址的格式需要自行统一
     * 比如都使用IP类型 或者都使用域名类型
     *
     * @param context
     * @param url     普通地址
     * @return 最终打开的地址
     */
    @Override
    public String resolveUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        int port = getPort(uri);
        String mUrl = uri.getScheme() + "://" + host + ":" + port;
        String proxyHost = getSavedProxy(context, mUrl);
        if (!TextUtils.isEmpty(proxyHost)) {
            if (url.contains(mUrl)) {
                url = url.replace(mUrl, proxyHost);
            } else {
                url = url.replace(uri.getScheme() + "://" + host, proxyHost);
            }
        }
        return url;
    }

    private String getSavedProxy(Context context, String url) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return URLUtil.isHttpUrl(url) ? sp.getString(url, url) : "";
    }

    @Override
    public void startRegisterActivity(Context context, Class<? extends RegisterActivity> registerActivityClass) {
        Intent intent = new Intent(context, registerActivityClass);
        // Needed because the context may not be an Activity, and starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 免流标记 用于判断是否已经免流 跟具体操作无关
     */
    public static final String FREE_FLAG = "ISFREE";

    @Override
    public boolean isFree(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(FREE_FLAG, false);
    }

    @Override
    public Proxy getProxy(Context context, String url, String mode) {
        Proxy proxy = Proxy.NO_PROXY;
        // Only http mode with an http URL is proxied. If resolving the key returns it unchanged,
        // there is nothing to proxy and NO_PROXY is returned.
        if(TextUtils.equals("http", mode) && URLUtil.isHttpUrl(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            int port = getPort(uri);
            String mUrl = uri.getScheme() + "://" + host + ":" + port;
            String proxyUrl = resolveUrl(context, mUrl);
            if(!TextUtils.equals(mUrl, proxyUrl)) {
                uri = Uri.parse(proxyUrl);
                host = uri.getHost();
                port = getPort(uri);
                InetSocketAddress inetSocketAddress = new InetSocketAddress(host, port);
                proxy = new Proxy(Proxy.Type.HTTP, inetSocketAddress);
            }
        }
        return proxy;
    }

    private int getPort(Uri uri) {
        int port = uri.getPort();
        // A URI without a port counts as 80, matching the :80 that RegisterActivity writes into
        // saved keys.
        if(port == -1) {
            port = 80;
        }
        return port;
    }

    @Override
    public void saveProxy(Context context, String url, String proxy) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Because every save also sets the flag, isFree becomes true once any proxy is stored.
        // apply writes to disk asynchronously.
        sp.edit().putBoolean(FREE_FLAG, true)
                .putString(url, proxy)
                .apply();
    }

    @Override
    public void clearProxies(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sp.edit().clear().apply();
    }
}
