/*
 * Value holder whose four fields are assigned only in the constructor; the class offers no getters
 * or setters.
 */
package com.quabemex.dianjing.util.lyric;

/**
 * 播放列表中的一项：歌曲名、地址、时长、是否本地文件
 */
public class PlayListItem {

    private String name;
    private String url;
    private long duration;
    private boolean isFile;

    public PlayListItem(String name, String url, long duration, boolean isFile) {
        this.name = name;
        this.url = url;
        this.duration = duration;
        this.isFile = isFile;
    }
}
