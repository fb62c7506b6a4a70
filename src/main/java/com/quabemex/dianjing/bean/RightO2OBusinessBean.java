/*
 * A merchant tile on the life-page home screen, filled from the nested business lists of
 * RightO2OJsonBean; every field is a plain string stored without any checks.
 */
package com.quabemex.dianjing.bean;

import java.io.Serializable;

/**
 * 生活页首页的商家格子  {linkurl, name, desc, pic, carr}
 */
public class RightO2OBusinessBean implements Serializable {

	/**
	 * Fixed serialization version, so serialized instances stay readable as long as the field set
	 * is kept compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String linkurl;
	private String name;
	private String desc;
	private String pic;
	private String carr;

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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getCarr() {
		return carr;
	}

	public void setCarr(String carr) {
		this.carr = carr;
	}
}
