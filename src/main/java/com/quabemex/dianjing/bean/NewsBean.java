/*
 * Model of one video news detail parsed from JSON, with id, title, source, entry date, body,
 * detail picture and list picture, all kept as raw strings. NewsByIdBean wraps it in the detail
 * reply.
 */
package com.quabemex.dianjing.bean;

/**
 * 视频新闻详情  {newsId, title, from, enteringdate, contentdetail, detailpicurl, listpic}
 */
public class NewsBean {

	private String newsId;
	private String title;
	private String from;
	/**
	 * Kept as the server's text; nothing here parses it as a date.
	 */
	private String enteringdate;
	/**
	 * Body text as sent, stored unchanged.
	 */
	private String contentdetail;
	private String detailpicurl;
	private String listpic;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getEnteringdate() {
		return enteringdate;
	}

	public void setEnteringdate(String enteringdate) {
		this.enteringdate = enteringdate;
	}

	public String getContentdetail() {
		return contentdetail;
	}

	public void setContentdetail(String contentdetail) {
		this.contentdetail = contentdetail;
	}

	public String getDetailpicurl() {
		return detailpicurl;
	}

	public void setDetailpicurl(String detailpicurl) {
		this.detailpicurl = detailpicurl;
	}

	public String getListpic() {
		return listpic;
	}

	public void setListpic(String listpic) {
		this.listpic = listpic;
	}
}
