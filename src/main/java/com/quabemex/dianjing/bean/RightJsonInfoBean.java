/*
 * One entry of the service/rightpic reply, shared by both of its lists: grid cells use position, a
 * numeric string used for sorting, while ads use pos to choose their kind. All values are kept as
 * raw strings, so any number parsing or comparison happens in the caller.
 */
package com.quabemex.dianjing.bean;

/**
 * service/rightpic 中的一项: p[] 的格子 (position 为排序用的数字文本) 或 pad[] 的广告 (pos "1" 全屏广告, "2" 横幅)
 */
public class RightJsonInfoBean {

	private String position;
	private String pos;
	private String title;
	private String picurl;
	private String url;
	private String monitorurl;

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMonitorurl() {
		return monitorurl;
	}

	public void setMonitorurl(String monitorurl) {
		this.monitorurl = monitorurl;
	}
}
