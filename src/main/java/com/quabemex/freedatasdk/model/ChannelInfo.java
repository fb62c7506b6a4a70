package com.quabemex.freedatasdk.model;

import android.content.Context;

/**
 * 渠道信息定义  第三方需要实现此类 并且将结果返回
 */
public interface ChannelInfo {

    /**
     * 获取渠道id  由开发商实现  由此类提供
     *
     * @param context
     * @return  channel
     * @see com.quabemex.freedatasdk.ui.RegisterActivity#getChannelId
     */
    String getChannelId(Context context);

    /**
     * 获取渠道key    由开发商实现  由此类提供
     *
     * @param context
     * @return  channelKey
     * @see com.quabemex.freedatasdk.ui.RegisterActivity#getChannelKey
     */
    String getChannelKey(Context context);
}
