/*
 * Top-level service/lovebizhi reply, which only wraps the list of wallpaper categories, each one a
 * WallPagerInfoBean.
 */
package com.quabemex.dianjing.bean;

import java.util.List;

/**
 * service/lovebizhi 的返回  {category[]}
 */
public class WallPaperBean {

	private List<WallPagerInfoBean> category;

	public List<WallPagerInfoBean> getCategory() {
		return category;
	}

	public void setCategory(List<WallPagerInfoBean> category) {
		this.category = category;
	}
}
