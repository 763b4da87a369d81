/*
 * Opens zenvotec5.db at the fixed version 1 and creates the orderinfo table there, with one row
 * per saved order holding trip data, driver details and the amount as text.
 */
package com.zenvotec.passenger.common.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OrderInfoSql extends SQLiteOpenHelper {
	private static int DB_VERSION = 1;
	

	public OrderInfoSql(Context context) {
		super(context, "zenvotec5.db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters because OrderInfoDBManager.queryInfoById reads by position, from
		// orderId at index 1 to leixing at index 18.
		String tab5 = "CREATE TABLE orderinfo(" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"orderId INTEGER ," +
						"callType INTEGER ,"+
						"reserve VARCHAR(100)," +
						"carType INTEGER ," +
						"state INTEGER ," +
						"startLon INTEGER ," +
						"startLat INTEGER,"+
						"endLon INTEGER,"+
						"endLat INTEGER,"+
						"startSite VARCHAR(100),"+
						"endSite VARCHAR(100),"+
						"lpn VARCHAR(50),"+
						"vid VARCHAR(50),"+
						"driverTel VARCHAR(100),"+
						"amount VARCHAR(50),"+
						"flag VARCHAR(200),"+
						"orderTime VARCHAR(200),"+
						"leixing VARCHAR(200),"+
						"driverName VARCHAR(200)"+
						")";
		db.execSQL(tab5);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
