// Stand-in for the Weibo SDK's share result (com.sina.weibo.sdk.api.share.BaseResponse):
// errCode 0 ok, 1 cancelled, 2 failed.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
