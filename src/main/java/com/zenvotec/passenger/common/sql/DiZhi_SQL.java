package com.zenvotec.passenger.common.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DiZhi_SQL extends SQLiteOpenHelper {

	public DiZhi_SQL(Context context, int version) {
		super(context, "zenvotec.db1", null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when zenvotec.db1 is first created. Because onUpgrade is empty, raising the
		// version leaves existing files on this schema.
		String tab1 = "CREATE TABLE dizhi(" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"IDa INTEGER," +
						"uid INTEGER," +
						"type VARCHAR(100)," +
						"title VARCHAR(100)," +
						"decription VARCHAR(100)," +
						"latitude VARCHAR(100)," +
						"longitude VARCHAR(100)" +
						")";
		db.execSQL(tab1);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
