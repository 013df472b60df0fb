/*
 * Keeps an offset between server time and the phone clock so that now() returns server-aligned
 * time. init() asks the server for its time asynchronously, while init(String) takes a time string
 * directly. Until one of them parses a time, both stored times stay 0 and now() returns the plain
 * phone clock.
 */
package com.eltetro.android.siji;

import android.widget.Toast;

import com.eltetro.android.siji.business.VersionLogic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtility {
	/**
	 * Phone time in milliseconds, taken at the moment the server time was parsed; it is only
	 * meaningful when subtracted from server_tm.
	 */
	private static long phone_tm = 0;
	
	private static long server_tm = 0;
	
	/**
	 * 初始化
	 */
	public static void init() {
		VersionLogic.GetServerDateTime.request(
			new VersionLogic.GetServerDateTime.Listener() {
				@Override
				public void onSuccess(String datetime) {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
					try {
						// One second is added to the parsed server time. If parsing throws, both
						// fields keep their previous values and the offset is unchanged.
						server_tm = simpleDateFormat.parse(datetime).getTime() + 1000;
						phone_tm = new Date().getTime();
					} catch(Exception exception) {}
				}
				@Override
				public void onFailure() {
					if (UILApplication.getAppContext() != null)
						Toast.makeText(UILApplication.getAppContext(),
							"系统时间校对失败，请手动校对", Toast.LENGTH_LONG).show();
				}
			}
		);
	}
	
	/**
	 * 初始化
	 */
	public static void init(String datetime) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		try {
			server_tm = simpleDateFormat.parse(datetime).getTime() + 1000;
			phone_tm = new Date().getTime();
		} catch(Exception exception) {}
	}
	
	/**
	 * 这个时刻
	 * @return
	 */
	public static Date now() {
		Date w_ret = new Date();
		// Example: server "2000-01-01 10:00:00" gives 10:00:01 once the second is added. With the
		// phone at 09:59:50, the offset is +11000 ms, and every later phone reading is shifted by
		// 11 seconds.
		w_ret.setTime(w_ret.getTime() + (server_tm - phone_tm));
		return w_ret;
	}
}
