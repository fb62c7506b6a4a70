/*
 * Holds the parsed service/rightpic reply as two lists of RightJsonInfoBean entries: p for grid
 * cells and pad for ad slots.
 */
package com.quabemex.dianjing.bean;

import java.util.List;

/**
 * service/rightpic 的返回  {p[], pad[]}
 */
public class RightJsonBean {

	private List<RightJsonInfoBean> p;
	private List<RightJsonInfoBean> pad;

	public List<RightJsonInfoBean> getP() {
		return p;
	}

	public void setP(List<RightJsonInfoBean> p) {
		this.p = p;
	}

	public List<RightJsonInfoBean> getPad() {
		return pad;
	}

	public void setPad(List<RightJsonInfoBean> pad) {
		this.pad = pad;
	}
}
