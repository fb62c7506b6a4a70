/*
 * Declares the two signed verification-code requests, SMS and voice, that take a phone number, an
 * optional game server address, a timestamp and channel data. Each request reports its outcome
 * only through the supplied ResultCallback.
 */
package com.quabemex.freedatasdk.api;

import android.content.Context;

import com.quabemex.freedatasdk.api.callback.ResultCallback;
import com.quabemex.freedatasdk.model.ChannelInfo;

/**
 *  封装请求的接口 返回为JSON格式
 *  将结果的处理交给使用者
 */
public interface Api {

    /**
     * Read once when the interface is initialized, from a system property with a fixed default.
     * Every request from ApiImpl is posted here, so the property must be set before Api is first
     * used.
     */
    String API_URL = System.getProperty("dianjing.freedata.url", "http://service.example/i.php");

    /**
     * 请求短信验证码
     * @param context
     * @param mobile    电话号码
     * @param svr_ip    游戏ip
     * @param svr_port  游戏端口
     * @param time      时间 可使用System.currentTimeMillis()
     * @param channelInfo    实现ChannelInfo的类 为打包渠道提供参数
     * @param callBack  请求结果的回调对象 在onSuccess和onFailure的回调中处理由请求所产生的结果
     */
    void requestVerifyCode(Context context,String mobile,String svr_ip,String svr_port,String time,ChannelInfo channelInfo,ResultCallback callBack);

    /**
     * 请求语音验证码
     * @param context
     * @param mobile    电话号码
     * @param svr_ip    游戏ip
     * @param svr_port  游戏端口
     * @param time      时间 可使用System.currentTimeMillis()
     * @param channelInfo    实现ChannelInfo的类 为打包渠道提供参数
     * @param callBack  请求结果的回调对象 在onSuccess和onFailure的回调中处理由请求所产生的结果
     */
    void requestVerifyCodeByVoice(Context context,String mobile,String svr_ip,String svr_port,String time,ChannelInfo channelInfo,ResultCallback callBack);
}
