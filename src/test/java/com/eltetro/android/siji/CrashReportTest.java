/*
 * Checks that CrashHandler, initialised after a login, uploads an uncaught exception to the stub
 * server and then passes it on to the default handler that was in place before init. The test
 * installs its own default handler first to capture the exception and puts the earlier one back
 * afterwards.
 */
package com.eltetro.android.siji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

public class CrashReportTest extends AppTestBase {

    @Test
    public void uncaughtExceptionIsUploadedThenHandedOn() throws Exception {
        login(UID, PASSWORD);
        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // This must be the default handler when init runs, because the handedOn assertion below
        // depends on it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        });
        try {
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            Thread crashing = new Thread(new Runnable() {
                public void run() {
                    throw new IllegalStateException("meter broke");
                }
            });
            crashing.start();
            // The join waits up to ten seconds; the uncaught-exception handling runs on the
            // crashing thread before that thread ends.
            crashing.join(10000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals("meter broke", handedOn[0].getMessage());
        JSONArray logs = StubServer.start().data.getJSONArray("errorLogs");
        assertEquals(1, logs.length());
        JSONObject log = logs.getJSONObject(0);
        assertTrue(log.getString("log").contains("IllegalStateException: meter broke"));
        // The uploaded log must carry driverId 1 for the account that logged in with UID.
        assertEquals("1", log.getString("driverId"));
    }
}
