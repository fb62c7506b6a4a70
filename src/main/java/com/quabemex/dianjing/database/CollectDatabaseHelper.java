/*
 * Defines the SQLite file "collect.db" at schema version 7 with three tables, each with an
 * autoincrement _id. Table creation uses IF NOT EXISTS, so onCreate can run again safely.
 */
package com.quabemex.dianjing.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CollectDatabaseHelper extends SQLiteOpenHelper
{

	private static final String DATABASE_NAME = "collect.db";
	// 数据库版本号
	private static final int DATABASE_VERSION = 7;

	// collect.(bookName,bookChapter)
	public static final String collectTable = "collectt";
	public static final String collectListenTable = "collecttlisten";
	public static final String logNoteTable = "lognotetbl";
	public CollectDatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS " + collectTable
				+ "(_id integer primary key autoincrement, bookname varchar(30), bookchapter varchar(30))");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + collectListenTable
				+ " (_id integer primary key autoincrement, bookname varchar(30), bookchapter varchar(30), booktime varchar(30), booktime1 varchar(30))");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + logNoteTable
   			 + "(_id integer primary key autoincrement,data varchar(30),tag varchar(30) ,method varchar(30))");
	}

	/**
	 * Rerunning onCreate keeps existing rows and adds only missing tables; a column change to a
	 * table that already exists is not applied this way.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// 升级时保留已有的收藏和记录，只补建缺少的表
		onCreate(db);
	}
}
