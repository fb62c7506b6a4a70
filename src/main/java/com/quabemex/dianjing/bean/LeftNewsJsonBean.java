/*
 * News channel reply model with a result, psize, the channel name and two lists of PageNewsBean: p
 * for list items and top_ad for top adverts. It is not Serializable itself, but its PageNewsBean
 * lists are, which lets them be wrapped in LeftNewsListBean for the detail page. Property names
 * must match the JSON keys, including top_ad with its underscore.
 */
package com.quabemex.dianjing.bean;

import java.util.List;

/**
 * service/leftservicehtml5 新闻频道的返回  {result, psize, categoryName, p[], top_ad[]}
 */
public class LeftNewsJsonBean {

	private String result;
	private int psize;
	private String categoryName;
	private List<PageNewsBean> p;
	private List<PageNewsBean> top_ad;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getPsize() {
		return psize;
	}

	public void setPsize(int psize) {
		this.psize = psize;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public List<PageNewsBean> getP() {
		return p;
	}

	public void setP(List<PageNewsBean> p) {
		this.p = p;
	}

	public List<PageNewsBean> getTop_ad() {
		return top_ad;
	}

	public void setTop_ad(List<PageNewsBean> top_ad) {
		this.top_ad = top_ad;
	}
}
