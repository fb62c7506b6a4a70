/*
 * Immutable holder for one row of the city table; id and province are stored but have no getters.
 */
package com.quabemex.dianjing.ui.searchcity.citysidebar.db;

/**
 * 一个城市: 编号、城市名、拼音、拼音首字母、所属省份，以及按拼音归类的字母(A-Z)
 */
public class City {
	private String id;
	private String city;
	private String pinyin;
	private String py;
	private String province;
	/**
	 * CityDbHelper fills this from the uppercased first char of the pinyin.
	 */
	private String letter;

	public City(String id, String city, String pinyin, String py,
			String province, String letter) {
		this.id = id;
		this.city = city;
		this.pinyin = pinyin;
		this.py = py;
		this.province = province;
		this.letter = letter;
	}

	public String getCity() {
		return city;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getPy() {
		return py;
	}

	/** 列表分组用的大写字母，如 "B" */
	public String getLetter() {
		return letter;
	}
}
