package com.dalravik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the test bench's saved results: each save stores one result text with the time it was
 * saved, in one plain table.
 */
public class DatabaseOperator extends SQLiteOpenHelper {

	private static final String DB_NAME = "dalravik_records.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "records";

	public DatabaseOperator(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void save(String content) {
		ContentValues values = new ContentValues();
		values.put("time", System.currentTimeMillis());
		values.put("content", content);
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void clearRecords() {
		getWritableDatabase().delete(TABLE, null, null);
	}
}
