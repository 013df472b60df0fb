/*
 * Checks the fare arithmetic of ChargeRuleClass after logging in driver 2005, whose order selects
 * the day rules. Rules load asynchronously after reloadChargeRule, and requests made before they
 * arrive are answered once the rules come. The total, drive and wait requests each report to a
 * listener that appends to answers, so each step clears the list and compares its string form. The
 * case table traces the wait and distance bands, and setting a night creation date on the order
 * makes the next reload pick the night rules.
 */
package com.eltetro.android.siji.order;

import static org.junit.Assert.assertEquals;

import com.eltetro.android.siji.SessionShip;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The fare rules of ChargeRuleClass on the seed's rules of agent A01 (CR01 by day, CR02 by night). */
public class ChargeRuleClassTest extends OrderTestBase {
    /**
     * Listener results as strings in arrival order; each step compares the list's toString.
     */
    private final List<String> answers = new ArrayList<String>();
    private final ChargeRuleClass.OnAccountedTotalListener total = new ChargeRuleClass.OnAccountedTotalListener() {
        public void onAccoutned(String waitSeconds, String distance, Double waitPrice, Double drivePrice) {
            // Recorded as wait+drive, for example 40.0+59.0.
            answers.add(waitPrice + "+" + drivePrice);
        }
    };
    private final ChargeRuleClass.OnAccountedListener single = new ChargeRuleClass.OnAccountedListener() {
        public void onAccounted(String quantity, Double price) {
            answers.add(String.valueOf(price));
        }
    };

    @Test
    public void bandsChargeStartedUnitsAndWaitingStartsAfterTheFreeMinutes() throws Exception {
        login("2005", PASSWORD);                                 // O30020, created 18:20: CR01
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SessionShip.getOrderModel() != null;
            }
        });
        final ChargeRuleClass rules = ChargeRuleClass.getInstance();
        rules.reloadChargeRule();
        rules.AccountTotalPrice("3725", "12.345", total);      // asked before the rules came: answered once
        // Waits half a second past the first answer, so a duplicate answer would show up in the
        // assertion below.
        final long end = System.currentTimeMillis() + 500;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answers.size() > 1 || answers.size() == 1 && System.currentTimeMillis() > end;
            }
        });
        assertEquals("[40.0+59.0]", answers.toString());
        // Each row is seconds waited, kilometres driven and the expected wait+drive. 1800 s
        // already costs 20 and 5400 s costs 60, so reaching the end of the free time counts a
        // unit. Drive is 39 up to 10 km, then 20 for each started 5 km up to 30 km (119). Past
        // that, each started 10 km costs 30: 45 km is 119 + 2 × 30 = 179.
        String[][] cases = { { "0", "0", "0.0+39.0" },          // flag fall
            { "1799", "10", "0.0+39.0" },                         // within 30 free minutes, first band whole
            { "1800", "10.1", "20.0+59.0" },                      // free time used: one unit; a started 5 km
            { "3660", "30", "40.0+119.0" },                       // 10 km 39 + 4 x 20
            { "5400", "30.1", "60.0+149.0" },                     // open band: a started 10 km is 30
            { "0", "45", "0.0+179.0" } };
        for (String[] c : cases) {
            answers.clear();
            rules.AccountTotalPrice(c[0], c[1], total);
            assertEquals(c[0] + " s, " + c[1] + " km", "[" + c[2] + "]", answers.toString());
        }
        answers.clear();
        rules.AccountDrivePrice("30.1", single);
        rules.AccountWaitPrice("3660", single);
        // The single listener gets the drive price and then the wait price, in the order the two
        // calls were made.
        assertEquals("[149.0, 40.0]", answers.toString());
        final List<String> waits = new ArrayList<String>();
        answers.clear();
        rules.reloadChargeRule();                                // wait and drive both asked before the rules came
        // Separate listeners check that each pending request is answered to its own listener, not
        // only to the latest one.
        rules.AccountWaitPrice("3660", new ChargeRuleClass.OnAccountedListener() {
            public void onAccounted(String quantity, Double price) {
                waits.add(String.valueOf(price));
            }
        });
        rules.AccountDrivePrice("30.1", single);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return waits.size() + answers.size() >= 2;
            }
        });
        assertEquals("[40.0]", waits.toString());
        assertEquals("[149.0]", answers.toString());

        SessionShip.getOrderModel().setCreateDate("2026-01-01 23:10:00");   // a night order: CR02
        rules.reloadChargeRule();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A flag fall of 59 shows the night rules have loaded; night 12 km is then 59 + 20
                // = 79.
                return rules.getFlagFallPrice() == 59.0;
            }
        });
        answers.clear();
        rules.AccountTotalPrice("0", "12", total);
        assertEquals("[0.0+79.0]", answers.toString());
    }
}
