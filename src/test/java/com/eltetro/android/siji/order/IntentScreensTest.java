/*
 * Starts screens directly with Robolectric.setupActivity and checks what they compute. The charge
 * test page prices distances and waits from the shared ChargeRuleClass singleton, so its rules are
 * reloaded and awaited before the page is built. The older create-order screen must refuse an
 * empty name, then create the order on the stub server and make it the session's current order.
 */
package com.eltetro.android.siji.order;

import static com.eltetro.android.siji.jpush.PushTest.awaitRow;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.eltetro.android.siji.*;
import com.eltetro.android.siji.more.NiDaYeZhuanYongActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens nothing in the app opens, started by their intents. */
public class IntentScreensTest extends AppTestBase {

    static void price(Activity page, int button, String input, String expected) throws Exception {
        CreateOrderTest.type(page, R.id.teInput, input);
        ((TextView) page.findViewById(R.id.tvResult)).setText("");
        page.findViewById(button).performClick();
        CreateOrderTest.waitText(page, R.id.tvResult, expected);
    }

    @Test
    public void chargeTestPagePricesWithTheTestAgentsRules() throws Exception {
        // the shared rules hold those of the driver's ended order (agent A01) first
        login("2006", PASSWORD);
        // Login loads the current order asynchronously; the rules are reloaded only after it is
        // there.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SessionShip.getOrderModel() != null;
            }
        });
        ChargeRuleClass.getInstance().reloadChargeRule();
        // A positive flag-fall price is taken as the sign that the reloaded rules have arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ChargeRuleClass.getInstance().getFlagFallPrice() > 0;
            }
        });
        NiDaYeZhuanYongActivity page = Robolectric.setupActivity(NiDaYeZhuanYongActivity.class);
        // rule CR03: 25 for the first 5 km, then 3 a km; 10 free minutes, then 2 for each 5 started
        price(page, R.id.btnDistance, "7", "31.0");
        // Read as seconds, 1380 is 23 min: 13 over the free 10 makes three started 5-minute blocks
        // at 2 each, giving 6.0.
        price(page, R.id.btnWait, "1380", "6.0");
        // 540 s is 9 min, inside the free 10, so nothing is charged.
        price(page, R.id.btnWait, "540", "0.0");
    }

    @Test
    public void olderCreateOrderScreenCreatesTheOrder() throws Exception {
        login(UID, PASSWORD);
        // The fix comes before the screen is built, so a position is already known when it
        // submits.
        CreateOrderTest.fix(39.93, 116.45);
        CreateOrderActivity create = Robolectric.setupActivity(CreateOrderActivity.class);
        CreateOrderTest.type(create, R.id.phonenum, "13712345678");
        create.findViewById(R.id.submit).performClick();
        assertEquals("请输入客户姓名", ShadowToast.getTextOfLatestToast());
        CreateOrderTest.type(create, R.id.customername, "周先生");
        create.findViewById(R.id.submit).performClick();
        CreateOrderTest.finished(create);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());        // 正在创建订单 closed
        // The stored order keeps the typed number as clientTel under the name entered on the
        // second try.
        assertEquals("13712345678", awaitRow("orders", "orderNum", "O30022", "name", "周先生").getString("clientTel"));
        assertEquals("O30022", SessionShip.getOrderModel().getOrderNum());
        assertTrue(SessionShip.isOrdering());
    }
}
