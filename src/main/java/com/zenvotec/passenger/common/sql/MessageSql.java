/*
 * Creates the message table the first time zenvotec.db is opened, with identifiers such as vid,
 * uid and orderId held as text and lat/lon held as integers. onUpgrade is empty, so a higher
 * version leaves the file's schema as it was.
 */
package com.zenvotec.passenger.common.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the message table in zenvotec.db. amount and flag are stored as text.
 */
public class MessageSql extends SQLiteOpenHelper {

	public MessageSql(Context context, int version) {
		super(context, "zenvotec.db", null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String tab = "CREATE TABLE message(" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"leixing VARCHAR(50)," +
						"lpn VARCHAR(50)," +
						"vid VARCHAR(50)," +
						"tel VARCHAR(100)," +
						"uid VARCHAR(50)," +
						"orderId VARCHAR(50)," +
						"amount VARCHAR(50)," +
						"flag VARCHAR(200),"+
						"lat INTEGER,"+
						"lon INTEGER"+
						")";
		db.execSQL(tab);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
