/*
 * One entry of the leftservice reply, holding title, detail, picture URL and link URL. It has the
 * same fields as ChildNewsBean but is not Serializable.
 */
package com.quabemex.dianjing.bean;

/**
 * service/leftservice 中的一条新闻或顶部广告  {title, detail, picurl, linkurl}
 */
public class LeftJsonInfoBean {

	private String title;
	private String detail;
	private String picurl;
	private String linkurl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}
}
