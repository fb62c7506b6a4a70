package com.quabemex.freedatasdk;

import android.content.Context;

import com.quabemex.freedatasdk.ui.RegisterActivity;

import java.net.Proxy;

/**
 * 免流操作类 所有的对于免流数据的操作均由此处定义
 */
public interface FreeDataStore {


    /**
     * 使用免流地址替换普通地址 同时管理免流地址的统一格式 参考{@linkplain FreeDataStoreImpl#resolveUrl}
     * @param context
     * @param url   替换之前的地址
     * @return  替换之后的地址
     */
    String resolveUrl(Context context, String url);

    /**
     * 打开注册界面
     * @param context
     * @param registerCls   注册界面类 需要继承自 {@link com.quabemex.freedatasdk.ui.RegisterActivity}
     */
    void startRegisterActivity(Context context, Class<? extends RegisterActivity> registerCls);

    /**
     * 返回是否已经免流
     * @param context
     * @return
     */
    boolean isFree(Context context);

    /**
     * 返回免流代理
     * @param context
     * @param url  免流之前的地址
     * @return  免流代理
     */
    Proxy getProxy(Context context, String url, String mode);

    /**
     * 清除所有保存的代理数据
     * @param context
     */
    void clearProxies(Context context);

    /**
     * 保存代理
     * @param context
     * @param url
     * @param proxy
     */
    void saveProxy(Context context, String url, String proxy);
}
