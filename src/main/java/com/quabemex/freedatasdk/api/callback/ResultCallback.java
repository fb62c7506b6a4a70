package com.quabemex.freedatasdk.api.callback;

import com.quabemex.freedatasdk.model.Result;

/**
 * 请求结果的回调接口
 */
public interface ResultCallback {
    /**
     * 请求成功
     * @param result    请求返回的结果
     */
    void onSuccess(Result result);

    /**
     * 请求失败
     */
    void onFailure();
}
