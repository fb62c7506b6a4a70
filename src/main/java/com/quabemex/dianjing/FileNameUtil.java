/*
 * Maps a URL to a file name made of its decimal hash code. Example: "a" gives "97"; a negative
 * hash gives a name that starts with a minus sign.
 */
package com.quabemex.dianjing;

/**
 * 由下载地址得到本地保存的文件名。
 * 与图片缓存的 HashCodeFileNameGenerator 规则相同：地址的 hashCode，空地址得到 "0"。
 */
public class FileNameUtil {

    public static String getFileName(String url) {
        return String.valueOf(url == null ? 0 : url.hashCode());
    }
}
