package com.fentavik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local store of collected items: one row per item with its kind (type), the
 * information channel, the user who collected it and the item itself as JSON (content).
 */
public class CollectDatabaseHelper extends SQLiteOpenHelper {

	public static final String TABLE = "collect";

	public CollectDatabaseHelper(Context context) {
		super(context, "collect.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, channelId TEXT,"
				+ " userId TEXT, content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
