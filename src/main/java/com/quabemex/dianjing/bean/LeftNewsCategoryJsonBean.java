/*
 * Serializable model of the news category reply, kept in AppContext.categoryBean. Its categorys
 * list, spelled as the JSON key, holds Category items that are Serializable too, so the whole
 * object can be serialized.
 */
package com.quabemex.dianjing.bean;

import java.io.Serializable;
import java.util.List;

/**
 * service/newscategory 的返回  {msg, size, categorys[]}
 */
public class LeftNewsCategoryJsonBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msg;
	private int size;
	private List<Category> categorys;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public List<Category> getCategorys() {
		return categorys;
	}

	public void setCategorys(List<Category> categorys) {
		this.categorys = categorys;
	}
}
