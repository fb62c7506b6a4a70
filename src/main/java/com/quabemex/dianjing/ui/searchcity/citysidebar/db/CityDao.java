/*
 * Reads the whole city table into City objects; a CityDao is obtained through
 * CityDbHelper.getCityDao.
 */
package com.quabemex.dianjing.ui.searchcity.citysidebar.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 读城市表
 */
public class CityDao {
	private final CityDbHelper helper;

	CityDao(CityDbHelper helper) {
		this.helper = helper;
	}

	/** 全部城市，按拼音排序，同一字母的城市排在一起 */
	public List<City> getAllCities() {
		List<City> cities = new ArrayList<City>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Columns are listed in the City constructor's parameter order. Ordering by letter, then
		// pinyin, keeps each letter's cities together.
		Cursor cursor = db.query(CityDbHelper.TABLE, new String[] { "id", "name",
				"pinyin", "py", "province", "letter" }, null, null, null, null,
				"letter, pinyin");
		try {
			while (cursor.moveToNext()) {
				cities.add(new City(cursor.getString(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3), cursor
								.getString(4), cursor.getString(5)));
			}
		} finally {
			cursor.close();
			// The helper is closed along with the cursor, so each call opens the database again.
			helper.close();
		}
		return cities;
	}
}
