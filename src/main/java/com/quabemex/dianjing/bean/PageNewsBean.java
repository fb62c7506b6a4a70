/*
 * Serializable news list item used both for ordinary entries and for top adverts, parsed from JSON
 * and passed on through LeftNewsListBean. A grouped entry carries its child items in data; other
 * entries use the flat title, detail, summary, picture and link fields. newstype and videosrc are
 * stored as strings and are not interpreted here.
 */
package com.quabemex.dianjing.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻列表中的一条  (service/leftservicehtml5 的 p[] 与 top_ad[])
 */
public class PageNewsBean implements Serializable {

	/**
	 * Fixed id, so serialized items stay readable while the fields remain compatible;
	 * ChildNewsBean must stay Serializable too, because data is serialized along with the item.
	 */
	private static final long serialVersionUID = 1L;

	private String newid;
	private String title;
	private String detail;
	private String summary;
	private String picurl;
	private String linkurl;
	/** "y" 表示组新闻, 子新闻在 data 中 */
	private String iszh;
	/**
	 * Children of a grouped entry; null for ordinary ones unless the reply sends data.
	 */
	private List<ChildNewsBean> data;
	private String from;
	private String newstype;
	private String videosrc;

	public String getNewid() {
		return newid;
	}

	public void setNewid(String newid) {
		this.newid = newid;
	}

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

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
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

	public String getIszh() {
		return iszh;
	}

	public void setIszh(String iszh) {
		this.iszh = iszh;
	}

	public List<ChildNewsBean> getData() {
		return data;
	}

	public void setData(List<ChildNewsBean> data) {
		this.data = data;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getNewstype() {
		return newstype;
	}

	public void setNewstype(String newstype) {
		this.newstype = newstype;
	}

	public String getVideosrc() {
		return videosrc;
	}

	public void setVideosrc(String videosrc) {
		this.videosrc = videosrc;
	}
}
