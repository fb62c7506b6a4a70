/*
 * Sends the two verification-code requests to the remote API. Each public method checks its
 * arguments, builds a key-sorted TreeMap of form fields, adds a signature from RequestSigner
 * computed over the other fields, then hands the map to postRequest. postRequest URL-encodes the
 * fields as UTF-8 and posts them from a new background thread, reads the body with readResponse
 * and turns the JSON reply into a Result. Results from the network reach the callback on that
 * background thread, so callers must switch threads before touching UI. Argument or signing
 * failures are reported on the caller's own thread instead.
 */
package com.quabemex.freedatasdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.quabemex.freedatasdk.api.Api;
import com.quabemex.freedatasdk.api.callback.ResultCallback;
import com.quabemex.freedatasdk.model.ChannelInfo;
import com.quabemex.freedatasdk.model.Result;
import com.quabemex.freedatasdk.sign.RequestSigner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 接口的实现 请求接口
 */
public class ApiImpl implements Api {

    /**
     * Returns at once, and the reply is delivered later from the background thread. The TreeMap
     * keeps the fields sorted by key, so the form body lists them in the order a, channel, mobile,
     * sign, svr_ip, svr_port, time.
     */
    private void postRequest(@NonNull final ResultCallback callBack, final TreeMap<String, String> params) {

        // A new client is created for each call, so concurrent requests share no client state.
        final HttpClient client = new DefaultHttpClient();
        final HttpPost post = new HttpPost(API_URL);
        List<NameValuePair> listParams = new ArrayList<>();
        Set<Map.Entry<String, String>> entries = params.entrySet();
        for (Map.Entry<String, String> en : entries) {
            BasicNameValuePair pair = new BasicNameValuePair(en.getKey(), en.getValue());
            listParams.add(pair);
        }
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(listParams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("ApiImpl", "getAddress", e);
            callBack.onFailure();
        }
        post.setEntity(entity);

        //另启线程执行请求
        new Thread(){
            @Override
            public void run() {
                try {
                    HttpResponse response = client.execute(post);
                    StatusLine statusLine = response.getStatusLine();
                    // Only HTTP 200 is parsed. Any other status reports failure, and so does any
                    // exception thrown while executing or parsing, through the catch below.
                    if (statusLine.getStatusCode() == 200) {
                        HttpEntity responseEntity = response.getEntity();
                        long contentLength = responseEntity.getContentLength();
                        InputStream content = responseEntity.getContent();
                        String contentString = readResponse(content, contentLength);
                        JSONObject jsonObject = new JSONObject(contentString);
                        Result result = new Result();
                        // A missing "st" becomes -1, which matches neither CODE_SUCCESS nor
                        // CODE_FAILURE. A missing "msg" becomes an empty string.
                        result.status = jsonObject.optInt("st", -1);
                        result.message = jsonObject.optString("msg");
                        // Keeps the "dat" value as JSON text, so an array of proxy entries reaches
                        // the caller as the string form of that array, to be parsed again there.
                        result.data = jsonObject.opt("dat").toString();
                        // This runs on the background thread inside the try. If the callback
                        // itself throws, the exception lands in the catch below and onFailure is
                        // then called as well.
                        callBack.onSuccess(result);
                    } else {
                        // Without this the caller's progress dialog would wait forever.
                        callBack.onFailure();
                    }
                } catch (Exception e) {
                    Log.e("ApiImpl", "getAddress", e);
                    callBack.onFailure();
                }
            }
        }.start();
    }

    /**
     * @param context
     * @param mobile    电话号码
     * @param svr_ip    游戏ip
     * @param svr_port  游戏端口
     * @param time      时间 可使用System.currentTimeMillis()
     * @param channelInfo    实现ChannelInfo的类 为打包渠道提供参数
     * @param callBack  请求结果的回调对象 在onSuccess和onFailure的回调中处理由请求所产生的结果
     */
    @Override
    public void requestVerifyCode(@NonNull Context context, @NonNull String mobile,
                                  @Nullable String svr_ip, @Nullable String svr_port,
                                  @NonNull String time, @NonNull ChannelInfo channelInfo,
                                  @NonNull ResultCallback callBack) {
        // Throws NullPointerException synchronously, before any field is built or any request is
        // sent, if a required argument is null.
        checkParams(context, mobile, time, channelInfo, callBack);
        TreeMap<String, String> params = new TreeMap<>();
        params.put("a", "50233");
        params.put("mobile", mobile);
        // A null server ip or port is sent as an empty string, so the field is always present in
        // the map handed to the signer and in the form.
        params.put("svr_ip", svr_ip == null ? "" : svr_ip);
        params.put("svr_port", svr_port == null ? "" : svr_port);
        params.put("time", time);
        params.put("channel", channelInfo.getChannelId(context));
        try {
            // The signature is computed before "sign" is put, so the signer sees only the six
            // other fields. A signing error reports onFailure on the caller's thread, and nothing
            // is posted.
            params.put("sign", RequestSigner.sign(context, params, channelInfo));
        } catch (Exception e) {
            Log.e("ApiImpl", "getAddress", e);
            callBack.onFailure();
            return;
        }

        postRequest(callBack, params);
    }


    /**
     * 语音验证方式
     *
     * @param context
     * @param mobile    电话号码
     * @param svr_ip    游戏ip
     * @param svr_port  游戏端口
     * @param time      时间 可使用System.currentTimeMillis()
     * @param channelInfo    实现ChannelInfo的类 为打包渠道提供参数
     * @param callBack  请求结果的回调对象 在onSuccess和onFailure的回调中处理由请求所产生的结果
     */
    @Override
    public void requestVerifyCodeByVoice(@NonNull Context context, @NonNull String mobile,
                                         @Nullable String svr_ip, @Nullable String svr_port,
                                         @NonNull String time, @NonNull ChannelInfo channelInfo,
                                         @NonNull ResultCallback callBack) {
        checkParams(context, mobile, time, channelInfo, callBack);
        TreeMap<String, String> params = new TreeMap<>();
        // Same flow as requestVerifyCode; only the value of field "a" differs.
        params.put("a", "50235");
        params.put("mobile", mobile);
        params.put("svr_ip", svr_ip == null ? "" : svr_ip);
        params.put("svr_port", svr_port == null ? "" : svr_port);
        params.put("time", time);
        params.put("channel", channelInfo.getChannelId(context));
        try {
            params.put("sign", RequestSigner.sign(context, params, channelInfo));
        } catch (Exception e) {
            Log.e("ApiImpl", "getAddress", e);
            callBack.onFailure();
            return;
        }
        postRequest(callBack, params);
    }


    /**
     * 获取HTTP请求时返回的内容
     * @param inputStream   返回内容的流
     * @param length    返回内容的长度
     * @return  返回内容
     * @throws IOException  输入输出流异常
     */
    private String readResponse(InputStream inputStream, long length) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024 * 2];
        int len = 0;
        // Reads in 2 KB chunks until the stream ends, then decodes all collected bytes as UTF-8 at
        // once. This keeps multi-byte characters intact when they are split across chunks.
        while ((len = inputStream.read(data, 0, data.length)) != -1) {
            outStream.write(data, 0, len);
        }
        return new String(outStream.toByteArray(), "utf-8");
    }

    private void checkParams(Context context, String mobile, String time, ChannelInfo channelInfo, ResultCallback callBack) {
        // The server ip and port are not checked because null is allowed for them and turned into
        // empty strings.
        if (context == null || mobile == null || time == null || channelInfo == null || callBack == null) {
            throw new NullPointerException("Api params is null");
        }
    }
}
