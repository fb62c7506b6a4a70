/*
 * Parsed reply of the merchant search and detail calls: a status message plus a flat list of
 * merchants, each held in the nested Business class. Business carries summary instead of desc and
 * has no carr field, so it is not interchangeable with RightO2OBusinessBean.
 */
package com.quabemex.dianjing.bean;

import java.io.Serializable;
import java.util.List;

/**
 * service/rightSearch 与 service/rightBcDetail 的返回  {msg, business[]}
 */
public class RightO2OBusinessByIdBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msg;
	/**
	 * A flat list, unlike the list of lists used for merchants on the home page.
	 */
	private List<Business> business;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<Business> getBusiness() {
		return business;
	}

	public void setBusiness(List<Business> business) {
		this.business = business;
	}

	/**
	 * 商家  {linkurl, name, summary, pic}
	 */
	public static class Business implements Serializable {

		private static final long serialVersionUID = 1L;

		private String linkurl;
		private String name;
		private String summary;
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

		public String getSummary() {
			return summary;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}
	}
}
