/*
 * Parsed reply of the life-page home screen, grouping every section the page shows: a status
 * message, the top carousel, headline ads, merchant categories, merchant tiles and hot searches.
 * Each section is a list of its own small nested class, and all of them are Serializable with a
 * fixed version, so the whole object can be serialized as one unit. The business section is a list
 * of lists, so each inner list is one group of RightO2OBusinessBean tiles rather than a single
 * merchant.
 */
package com.quabemex.dianjing.bean;

import java.io.Serializable;
import java.util.List;

/**
 * service/rightpichtml5 的返回 (生活页首页)
 * {msg, banner[], pad[], category[], business[[...]], hotsearch[]}
 */
public class RightO2OJsonBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Message returned alongside the sections; nothing in this class interprets it.
	 */
	private String msg;
	private List<Banner> banner;
	/**
	 * Headline ads use PadAds, which shares picurl, url and title with RightJsonInfoBean but adds
	 * desc and has no position fields.
	 */
	private List<PadAds> pad;
	private List<Category> category;
	/**
	 * The outer index picks a group and the inner index picks a merchant within it, so code that
	 * flattens this must walk both levels.
	 */
	private List<List<RightO2OBusinessBean>> business;
	private List<Hotsearch> hotsearch;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<Banner> getBanner() {
		return banner;
	}

	public void setBanner(List<Banner> banner) {
		this.banner = banner;
	}

	public List<PadAds> getPad() {
		return pad;
	}

	public void setPad(List<PadAds> pad) {
		this.pad = pad;
	}

	public List<Category> getCategory() {
		return category;
	}

	public void setCategory(List<Category> category) {
		this.category = category;
	}

	public List<List<RightO2OBusinessBean>> getBusiness() {
		return business;
	}

	public void setBusiness(List<List<RightO2OBusinessBean>> business) {
		this.business = business;
	}

	public List<Hotsearch> getHotsearch() {
		return hotsearch;
	}

	public void setHotsearch(List<Hotsearch> hotsearch) {
		this.hotsearch = hotsearch;
	}

	/**
	 * 顶部轮播图  {pic, linkurl, name}
	 */
	public static class Banner implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Banner and Category carry the same three fields but are kept as distinct classes.
		 */
		private String pic;
		private String linkurl;
		private String name;

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public String getLinkurl() {
			return linkurl;
		}

		public void setLinkurl(String linkurl) {
			this.linkurl = linkurl;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * 头条广告  {picurl, desc, url, title}
	 */
	public static class PadAds implements Serializable {

		private static final long serialVersionUID = 1L;

		private String picurl;
		private String desc;
		private String url;
		private String title;

		public String getPicurl() {
			return picurl;
		}

		public void setPicurl(String picurl) {
			this.picurl = picurl;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	/**
	 * 商家分类  {linkurl (含 categoryId=), name, pic}
	 */
	public static class Category implements Serializable {

		private static final long serialVersionUID = 1L;

		private String linkurl;
		private String name;
		private String pic;

		public String getLinkurl() {
			return linkurl;
		}

		public void setLinkurl(String linkurl) {
			this.linkurl = linkurl;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}
	}

	/**
	 * 热门搜索  {linkurl, name}
	 */
	public static class Hotsearch implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Only a name and a link, with no picture, unlike the other sections.
		 */
		private String linkurl;
		private String name;

		public String getLinkurl() {
			return linkurl;
		}

		public void setLinkurl(String linkurl) {
			this.linkurl = linkurl;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
