/*
 * Creates city.db on first open and fills its table from the cities asset, which CityDao later
 * reads back. SQLite generates the id column, so the file supplies only name, pinyin, py and
 * province, and letter is derived here.
 */
package com.quabemex.dianjing.ui.searchcity.citysidebar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quabemex.dianjing.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * 城市数据库。第一次打开时建表，并把 assets/cities.txt (每行: 城市名,拼音,拼音首字母,省份) 读入。
 */
public class CityDbHelper extends SQLiteOpenHelper {
	private static final String TAG = "CityDbHelper";
	private static final String DB_NAME = "city.db";
	private static final int DB_VERSION = 1;
	static final String TABLE = "city";
	private static final String CITY_FILE = "cities.txt";

	private final Context context;

	public CityDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
				+ " pinyin TEXT, py TEXT, province TEXT, letter TEXT)");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(CITY_FILE), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					// Blank lines, lines starting with #, and lines with fewer than four
					// comma-separated fields are skipped; fields past the fourth are ignored.
					if (line.length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] fields = line.split(",");
					if (fields.length < 4) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put("name", fields[0]);
					values.put("pinyin", fields[1]);
					values.put("py", fields[2]);
					values.put("province", fields[3]);
					// Example: pinyin "beijing" gives letter "B".
					values.put("letter", fields[1].substring(0, 1).toUpperCase(Locale.US));
					db.insert(TABLE, null, values);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			LogUtil.error(TAG, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change rebuilds the table from the asset.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public CityDao getCityDao() {
		return new CityDao(this);
	}
}
