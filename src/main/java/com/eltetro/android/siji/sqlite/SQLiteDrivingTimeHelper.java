/*
 * Stores drive and wait segments per order in two SQLite tables of the same shape, each row
 * holding a start and an end in epoch milliseconds, with a null end while the segment is open.
 * Every static accessor except closeDB goes through getDB, which creates one helper on demand and
 * returns its writable database. The insert methods go to toggle, which closes the order's open
 * row or else opens a new one, so calls must alternate between start and stop. total sums an
 * order's rows and counts an open row up to the current time.
 */
package com.eltetro.android.siji.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltetro.android.siji.DateTimeUtility;
import com.eltetro.android.siji.UILApplication;

import java.util.Date;

/**
 * Drive and wait segments of the running order, kept so the meter survives a restart.
 * Each insert toggles: it starts a segment when none is open for the order, else it ends the open
 * one. Totals count an open segment up to now.
 */
public class SQLiteDrivingTimeHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "driving_time.db";
	private static final String DRIVE_TABLE = "ordering_drive";
	private static final String WAIT_TABLE = "ordering_wait";

	private static SQLiteDrivingTimeHelper helper = null;

	private final Context context;

	private SQLiteDrivingTimeHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables share one schema; a NULL end_time is the marker that toggle and total test
		// for an open segment.
		db.execSQL("CREATE TABLE " + DRIVE_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, order_num TEXT, start_time INTEGER, end_time INTEGER)");
		db.execSQL("CREATE TABLE " + WAIT_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, order_num TEXT, start_time INTEGER, end_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// One helper per application context
	private static synchronized SQLiteDatabase getDB() {
		Context context = UILApplication.getAppContext();
		// A new helper is built when the application context differs from the one the cached
		// helper was made with.
		if (helper == null || helper.context != context) {
			helper = new SQLiteDrivingTimeHelper(context);
		}
		return helper.getWritableDatabase();
	}

	public static void openDB() {
		getDB();
	}

	/**
	 * Only the database is closed and the helper is kept; the next getDB call reopens the database
	 * through getWritableDatabase.
	 */
	public static synchronized void closeDB() {
		if (helper != null) {
			helper.close();
		}
	}

	// 清空代驾时间（新订单）
	public static void initOrderingDriveTable() {
		// A null where clause deletes every row, so the segments of all orders are cleared, not
		// just one order's.
		getDB().delete(DRIVE_TABLE, null, null);
	}

	// 清空等待时间（新订单）
	public static void initOrderingWaitTable() {
		getDB().delete(WAIT_TABLE, null, null);
	}

	public static void insertOrderingDriveTable(String orderNum, Date time) {
		toggle(DRIVE_TABLE, orderNum, time);
	}

	public static void insertOrderingWaitTable(String orderNum, Date time) {
		toggle(WAIT_TABLE, orderNum, time);
	}

	public static TotalSeconds getTotalDriveTimeSeconds(String orderNum) {
		return total(DRIVE_TABLE, orderNum);
	}

	public static TotalSeconds getTotalWaitTimeSeconds(String orderNum) {
		return total(WAIT_TABLE, orderNum);
	}

	/**
	 * With an open row for the order, its end_time is set to time; otherwise a new row starts at
	 * time. Example: calls at 10:00 and 10:05 give one row from 10:00 to 10:05, and a third call
	 * opens a second row.
	 */
	private static void toggle(String table, String orderNum, Date time) {
		SQLiteDatabase db = getDB();
		Cursor cursor = db.query(table, new String[] { "_id" }, "order_num = ? AND end_time IS NULL",
				new String[] { orderNum }, null, null, null);
		ContentValues values = new ContentValues();
		if (cursor.moveToFirst()) {
			values.put("end_time", time.getTime());
			db.update(table, values, "_id = ?", new String[] { String.valueOf(cursor.getLong(0)) });
		} else {
			values.put("order_num", orderNum);
			values.put("start_time", time.getTime());
			db.insert(table, null, values);
		}
		cursor.close();
	}

	// Whole seconds of all segments of the order; ing: one segment is still open
	private static TotalSeconds total(String table, String orderNum) {
		Cursor cursor = getDB().query(table, new String[] { "start_time", "end_time" }, "order_num = ?",
				new String[] { orderNum }, null, null, null);
		long millis = 0;
		boolean ing = false;
		while (cursor.moveToNext()) {
			long end;
			// A null end marks the open segment; it is measured up to DateTimeUtility.now() and
			// sets ing.
			if (cursor.isNull(1)) {
				ing = true;
				end = DateTimeUtility.now().getTime();
			} else {
				end = cursor.getLong(1);
			}
			millis += end - cursor.getLong(0);
		}
		cursor.close();
		// The long division truncates before the conversion to Double. Example: rows of 1500 ms
		// and 2700 ms sum to 4200 ms, which gives 4.0 seconds.
		return new TotalSeconds(Double.valueOf(millis / 1000), ing);
	}
}
