/*
 * Produces lowercase hex digests: an HMAC-SHA1 signature of a string under a key, and a file's MD5
 * through FileMd5Utils.
 */
package com.quabemex.dianjing.util;

import com.daldato.appupdate.FileMd5Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 摘要与签名
 */
public class FileHashUtil {

    private static final String HMAC = "HmacSHA1";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 请求签名：以 key 为密钥对 data 做 HMAC-SHA1，返回小写十六进制。
     * 空密钥按 HMAC 规则等同于一个零字节的密钥（密钥都补零到块长）。
     */
    public static String sign(String key, String data) {
        // A null key is treated as empty. SecretKeySpec rejects an empty byte array, hence the
        // one-byte array below.
        byte[] keyBytes = (key == null ? "" : key).getBytes(UTF8);
        if (keyBytes.length == 0) {
            keyBytes = new byte[1];
        }
        try {
            Mac mac = Mac.getInstance(HMAC);
            mac.init(new SecretKeySpec(keyBytes, HMAC));
            // Key and data are both encoded as UTF-8, so the same strings give the same signature
            // on every device.
            return toHex(mac.doFinal(data.getBytes(UTF8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 文件的 MD5（小写十六进制），文件不存在时为 "" */
    public static String getFileMd5(String path) {
        try {
            return FileMd5Utils.computeMd5(new File(path));
        } catch (FileNotFoundException e) {
            LogUtil.logException("FileHashUtil", e);
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xf keeps the sign of negative bytes out of the high digit, so each
            // byte gives exactly two characters.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
