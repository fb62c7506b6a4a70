// Stand-in for the WeChat SDK's music message body (com.tencent.mm.sdk.modelmsg.WXMusicObject).
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
    public String musicDataUrl;
}
