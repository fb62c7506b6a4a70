/*
 * Reply model whose property names match the JSON keys, since parsing maps keys onto properties by
 * name. p is the news list and top_ad the list of top adverts, both made of LeftJsonInfoBean.
 * Renaming a field or its getter and setter breaks that mapping.
 */
package com.quabemex.dianjing.bean;

import java.util.List;

/**
 * service/leftservice 的返回  {result, p[], top_ad[]}
 */
public class LeftJsonBean {

	private String result;
	private List<LeftJsonInfoBean> p;
	private List<LeftJsonInfoBean> top_ad;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<LeftJsonInfoBean> getP() {
		return p;
	}

	public void setP(List<LeftJsonInfoBean> p) {
		this.p = p;
	}

	public List<LeftJsonInfoBean> getTop_ad() {
		return top_ad;
	}

	public void setTop_ad(List<LeftJsonInfoBean> top_ad) {
		this.top_ad = top_ad;
	}
}
