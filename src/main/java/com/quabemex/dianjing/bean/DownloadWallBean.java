/*
 * Wrapper for one wallpaper category's reply; il holds the wallpapers, each with an original URL
 * and a thumbnail URL.
 */
package com.quabemex.dianjing.bean;

import java.util.List;

/**
 * 一个壁纸分类的壁纸列表  {il[]}
 */
public class DownloadWallBean {

	private List<DownloadWallInfoBean> il;

	public List<DownloadWallInfoBean> getIl() {
		return il;
	}

	public void setIl(List<DownloadWallInfoBean> il) {
		this.il = il;
	}
}
