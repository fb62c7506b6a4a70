/*
 * Builds a request signature from sorted parameters and the channel key, which it looks up through
 * ChannelInfo.
 */
package com.quabemex.freedatasdk.sign;

import android.content.Context;

import com.quabemex.freedatasdk.model.ChannelInfo;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a free-data request: MD5 (lower-case hex) of the parameters in key order as
 * "k1=v1&k2=v2..." followed by the channel key (meta-data CANDYAPPKEY).
 */
public class RequestSigner {

    public static String sign(Context context, TreeMap<String, String> params, ChannelInfo channelInfo) throws Exception {
        String key = channelInfo.getChannelKey(context);
        // A missing key throws IllegalStateException before any hashing is done.
        if (key == null) {
            throw new IllegalStateException("no channel key");
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> en : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // TreeMap iteration gives ascending key order, and a null value signs as an empty
            // string. Example: {b=2, a=null} with key K hashes "a=&b=2K".
            sb.append(en.getKey()).append('=').append(en.getValue() == null ? "" : en.getValue());
        }
        sb.append(key);
        byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking to 0..255 and padding to two digits gives 32 hex characters for the 16-byte
            // digest.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
