/*
 * Detail reply model that pairs a result string with one NewsBean; news stays null when the reply
 * has no news key.
 */
package com.quabemex.dianjing.bean;

/**
 * service/newdetail 的返回  {result, news}
 */
public class NewsByIdBean {

	private String result;
	private NewsBean news;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public NewsBean getNews() {
		return news;
	}

	public void setNews(NewsBean news) {
		this.news = news;
	}
}
