/*
 * Holder for what the player shows for the current track: cover bitmap, track name and singer. The
 * bitmap is stored as given, so keeping this object keeps the bitmap in memory.
 */
package com.quabemex.dianjing.bean;

import android.graphics.Bitmap;

/**
 * 正在播放的音乐: 封面, 歌名, 歌手
 */
public class MusicModel {

	private Bitmap bg;
	private String musicName;
	private String singer;

	public Bitmap getBg() {
		return bg;
	}

	public void setBg(Bitmap bg) {
		this.bg = bg;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}
}
