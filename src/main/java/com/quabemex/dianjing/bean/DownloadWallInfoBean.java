/*
 * Plain holder for one wallpaper's two URLs, filled from JSON through its setters.
 */
package com.quabemex.dianjing.bean;

/**
 * 一张壁纸  {ori (原图下载地址), thumb (缩略图地址)}
 */
public class DownloadWallInfoBean {

	private String ori;
	private String thumb;

	public String getOri() {
		return ori;
	}

	public void setOri(String ori) {
		this.ori = ori;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
