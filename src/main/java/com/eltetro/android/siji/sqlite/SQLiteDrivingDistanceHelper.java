package com.eltetro.android.siji.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltetro.android.siji.UILApplication;

/**
 * GPS points of the running order with the distance travelled so far (km, as text).
 */
public class SQLiteDrivingDistanceHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "driving_distance.db";
	private static final String TABLE = "ordering_distance";

	private static SQLiteDrivingDistanceHelper helper = null;

	/**
	 * 最大里程（公里）
	 */
	public static class MaxDistance {
		public String distance = "0";
	}

	private final Context context;

	private SQLiteDrivingDistanceHelper(Context context) {
		// Schema version 1. onUpgrade does nothing, so raising the version keeps the existing
		// table as it is.
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// distance is stored as TEXT; as text, "9.5" would sort above "10.2", so queries cast it
		// to REAL.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, order_num TEXT, lat_lng TEXT, distance TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// One helper per application context
	private static synchronized SQLiteDatabase getDB() {
		Context context = UILApplication.getAppContext();
		if (helper == null || helper.context != context) {
			helper = new SQLiteDrivingDistanceHelper(context);
		}
		return helper.getWritableDatabase();
	}

	// 清空里程（新订单）
	public static void initSQLiteHelper() {
		// Deletes every row of every order, not only the current one.
		getDB().delete(TABLE, null, null);
	}

	public static void insert(String orderNum, String latLng, String distance) {
		ContentValues values = new ContentValues();
		values.put("order_num", orderNum);
		values.put("lat_lng", latLng);
		values.put("distance", distance);
		getDB().insert(TABLE, null, values);
	}

	// The largest stored distance of the order, as stored; "0" before the first point
	public static MaxDistance getMaxDistance(String orderNum) {
		MaxDistance maxDistance = new MaxDistance();
		Cursor cursor = getDB().query(TABLE, new String[] { "distance" }, "order_num = ?",
				new String[] { orderNum }, null, null, "CAST(distance AS REAL) DESC", "1");
		if (cursor.moveToFirst()) {
			// Returned exactly as stored, for example "12.5", without reformatting.
			maxDistance.distance = cursor.getString(0);
		}
		cursor.close();
		return maxDistance;
	}
}
