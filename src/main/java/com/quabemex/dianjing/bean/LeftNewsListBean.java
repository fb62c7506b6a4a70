/*
 * Serializable wrapper, so a whole list of PageNewsBean can be handed on as one serializable
 * object; every element must be Serializable, and PageNewsBean is.
 */
package com.quabemex.dianjing.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 交给新闻详情页的新闻列表
 */
public class LeftNewsListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PageNewsBean> newsList;

	public List<PageNewsBean> getNewsList() {
		return newsList;
	}

	public void setNewsList(List<PageNewsBean> newsList) {
		this.newsList = newsList;
	}
}
