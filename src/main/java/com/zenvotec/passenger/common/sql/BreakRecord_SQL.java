/*
 * Creates the BreakRecordInfo table in zenvotec3.db the first time the file is opened, with
 * coordinates stored as INTEGER columns and tel, ct and the site names stored as text. onUpgrade
 * does nothing, so raising the version keeps the existing file and its schema.
 */
package com.zenvotec.passenger.common.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens zenvotec3.db at the version the caller passes in.
 */
public class BreakRecord_SQL extends SQLiteOpenHelper {

	/**
	 * The version must be at least 1, because SQLiteOpenHelper rejects lower values.
	 */
	public BreakRecord_SQL(Context context, int version) {
		super(context, "zenvotec3.db", null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String tab3 = "CREATE TABLE BreakRecordInfo(" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"IDb INTEGER," +
						"tel VARCHAR(100)," +
						"type INTEGER," +
						"startLon INTEGER," +
						"startLat INTEGER," +
						"endLon INTEGER," +
						"endLat INTEGER," +
						"lpn VARCHAR(50)," +
						"flag INTEGER," +
						"reason INTEGER," +
						"ct VARCHAR(100)," +
							"startSite VARCHAR(100)," +
							"endSite VARCHAR(100)," +
							"appOrCall INTEGER" +
							")";
		db.execSQL(tab3);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


	}

}
