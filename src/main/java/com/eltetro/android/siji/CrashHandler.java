package com.eltetro.android.siji;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.eltetro.android.siji.business.VersionLogic;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Uploads the stack trace of an uncaught exception as an error log, then hands the exception on
 * to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String LOG_TAG = CrashHandler.class.getSimpleName();

	private static CrashHandler instance = null;

	private Thread.UncaughtExceptionHandler defaultHandler = null;

	private CrashHandler() {
	}

	/**
	 * Synchronized so that two first calls at the same time still share one instance.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// A second init must not hand exceptions on to this handler itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter stringWriter = new StringWriter();
			ex.printStackTrace(new PrintWriter(stringWriter));
			final String log = stringWriter.toString();
			// The HTTP client posts only from a thread with a Looper; the crashed thread may have none.
			new Thread() {
				@Override
				public void run() {
					// The thread is new, so prepare runs once on it; a second prepare on the same
					// thread would throw.
					Looper.prepare();
					VersionLogic.UploadErrorLog.request(log);
				}
			}.start();
			// The upload runs on the HTTP client's threads; give it a moment before the process ends.
			Thread.sleep(2000);
		} catch (Exception e) {
			// Failures are only logged, so the exception still reaches the previous handler below.
			Log.e(LOG_TAG, e.toString());
		}
		// Handing on last keeps the previous handler's behaviour after the upload; with none
		// installed, nothing more happens here.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
