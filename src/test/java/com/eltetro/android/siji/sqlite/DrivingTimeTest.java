/*
 * Exercises the SQLite helpers behind the meter. Drive and wait rows for an order alternate
 * between start and end. An unmatched last start keeps counting up to now. Each init method clears
 * only its own table. The stored distance for an order is compared as a number.
 */
package com.eltetro.android.siji.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltetro.android.siji.AppTestBase;
import com.eltetro.android.siji.DateTimeUtility;

import java.util.Date;

import org.junit.Test;

/** The meter's SQLite store: drive/wait segments toggled per order, and the distance. */
public class DrivingTimeTest extends AppTestBase {

    /**
     * Times are taken relative to DateTimeUtility.now(), so the durations stay the same whenever
     * the test runs. The long literal makes seconds * 1000 a long multiplication, so it cannot
     * overflow int.
     */
    private static Date ago(int seconds) {
        return new Date(DateTimeUtility.now().getTime() - seconds * 1000L);
    }

    @Test
    public void segmentsToggleAndAnOpenOneCountsUpToNow() {
        SQLiteDrivingTimeHelper.openDB();
        SQLiteDrivingTimeHelper.insertOrderingDriveTable("A", ago(100));   // start
        SQLiteDrivingTimeHelper.insertOrderingDriveTable("A", ago(40));    // end: 60 s
        SQLiteDrivingTimeHelper.insertOrderingDriveTable("A", ago(10));    // start again, still open
        SQLiteDrivingTimeHelper.insertOrderingWaitTable("B", ago(30));
        SQLiteDrivingTimeHelper.closeDB();                                  // the order tab closes it; later use reopens
        TotalSeconds drive = SQLiteDrivingTimeHelper.getTotalDriveTimeSeconds("A");
        // Trace: the rows at 100 and 40 seconds ago close a 60 s segment. The open start 10
        // seconds ago adds 10 s up to now, giving 70, and ing reports that a segment is still
        // open.
        assertEquals(70.0, drive.seconds, 0.0);
        assertTrue(drive.ing);
        // Rows are kept per order and per table: A has only drive rows, so its wait total is 0 and
        // not running.
        TotalSeconds wait = SQLiteDrivingTimeHelper.getTotalWaitTimeSeconds("A");
        assertEquals(0.0, wait.seconds, 0.0);
        assertFalse(wait.ing);
        // B's single wait start, 30 seconds ago, is still open, so it counts up to now: 30 s.
        assertEquals(30.0, SQLiteDrivingTimeHelper.getTotalWaitTimeSeconds("B").seconds, 0.0);
        // A second wait row closes B's segment at now, so B stops running.
        SQLiteDrivingTimeHelper.insertOrderingWaitTable("B", ago(0));
        assertFalse(SQLiteDrivingTimeHelper.getTotalWaitTimeSeconds("B").ing);

        SQLiteDrivingTimeHelper.initOrderingDriveTable();                   // a new order clears each table
        assertEquals(0.0, SQLiteDrivingTimeHelper.getTotalDriveTimeSeconds("A").seconds, 0.0);
        // Clearing the drive table leaves B's wait total at 30.
        assertEquals(30.0, SQLiteDrivingTimeHelper.getTotalWaitTimeSeconds("B").seconds, 0.0);
        SQLiteDrivingTimeHelper.initOrderingWaitTable();
        assertEquals(0.0, SQLiteDrivingTimeHelper.getTotalWaitTimeSeconds("B").seconds, 0.0);
    }

    @Test
    public void distanceIsTheLargestNumberStoredForTheOrder() {
        // An order with no rows reads as the text "0", not null.
        assertEquals("0", SQLiteDrivingDistanceHelper.getMaxDistance("A").distance);
        SQLiteDrivingDistanceHelper.insert("A", "39.9930,116.353", "9.800000");
        SQLiteDrivingDistanceHelper.insert("A", "39.9933,116.353", "10.500000");   // larger as a number, not as text
        SQLiteDrivingDistanceHelper.insert("B", "40.0,116.0", "99.000000");
        // B's larger 99 is not counted for A, so the maximum is taken per order.
        assertEquals("10.500000", SQLiteDrivingDistanceHelper.getMaxDistance("A").distance);
        SQLiteDrivingDistanceHelper.initSQLiteHelper();
        // initSQLiteHelper empties the distance rows of B as well as A.
        assertEquals("0", SQLiteDrivingDistanceHelper.getMaxDistance("B").distance);
    }
}
