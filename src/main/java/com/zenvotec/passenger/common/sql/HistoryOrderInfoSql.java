/*
 * Manages the historyOrderInfo table in zenvotec2.db. onCreate builds the table from
 * CREATE_HISTORY, and onUpgrade drops the table and calls onCreate again, so any version increase
 * starts from an empty table with the current columns.
 */
package com.zenvotec.passenger.common.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryOrderInfoSql extends SQLiteOpenHelper {
	
	/**
	 * IF NOT EXISTS lets this statement run against a database that already holds the table
	 * without failing.
	 */
	String CREATE_HISTORY = "CREATE TABLE IF NOT EXISTS historyOrderInfo(" +
								"id INTEGER PRIMARY KEY AUTOINCREMENT," +
								"uid VARCHAR(100)," +
								"IDd INTEGER," +
								"startSite VARCHAR(100)," +
								"endSite VARCHAR(100)," +
								"startLon INTEGER," +
								"startLat INTEGER," +
								"endLon INTEGER," +
								"endLat INTEGER," +
								"lpn VARCHAR(50)," +
								"cancelReason VARCHAR(100)," +
								"state INTEGER," +
								"amount INTEGER," +
								"ct VARCHAR(100)," +
								"appOrCall INTEGER," +
								"callType INTEGER," +
								"reserve VARCHAR(100)," +
								"carType INTEGER," +
								"isComplain INTEGER," +
								"driverName VARCHAR(100)," +
								"driverHeadImg VARCHAR(100)" +
								")";
	String INSERT_DATA = "INSERT INTO historyOrderInfo SELECT id, uid,IDd,startSite,endSite,startLon,startLat,endLon," +
			"endLat,lpn,cancelReason,state,amount,ct,appOrCall,'','','','',''FROM _temp_historyOrderInfo";
	String CREATE_TEMP_HISTORY = "alter table historyOrderInfo rename to _temp_historyOrderInfo";
	String DROP_HISTORY = "drop table _temp_historyOrderInfo";
	/**
	 * Opens zenvotec2.db at the version the caller passes in.
	 */
	public HistoryOrderInfoSql(Context context, int version) {
		// If the caller passes a version higher than the file's, onUpgrade runs and the stored
		// history is cleared.
		super(context, "zenvotec2.db", null, version);
	} 

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_HISTORY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping first discards every stored row; for example, rows written at version 1 are
		// gone after opening at version 2.
		db.execSQL("drop table if exists historyOrderInfo");
		onCreate(db);
	}


}
