/*
 * Serializable news channel with an id, a name and a picture URL; AppContext keeps lists of these
 * as the user's channels.
 */
package com.quabemex.dianjing.bean;

import java.io.Serializable;

/**
 * 新闻频道  {id, name, pic}
 */
public class Category implements Serializable {

	/**
	 * Fixed id, so serialized channels stay readable as long as the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String pic;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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
