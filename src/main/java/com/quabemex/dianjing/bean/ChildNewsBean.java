/*
 * Serializable model of one child item inside a grouped news entry, holding title, detail text,
 * picture URL and link URL. PageNewsBean keeps a list of these in its data field.
 */
package com.quabemex.dianjing.bean;

import java.io.Serializable;

/**
 * 组新闻(iszh="y")中的一条子新闻  {title, detail, picurl, linkurl}
 */
public class ChildNewsBean implements Serializable {

	/**
	 * Fixed version id; keep it while the field set stays compatible with instances that are
	 * already serialized.
	 */
	private static final long serialVersionUID = 1L;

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
