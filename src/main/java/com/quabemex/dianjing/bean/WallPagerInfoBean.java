/*
 * One wallpaper category entry, with both fields kept as raw strings exactly as they arrive in the
 * WallPaperBean list.
 */
package com.quabemex.dianjing.bean;

/**
 * 壁纸分类  {name, url (该分类壁纸列表的地址)}
 */
public class WallPagerInfoBean {

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
