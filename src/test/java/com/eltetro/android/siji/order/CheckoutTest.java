/*
 * Checks out an ended order on the balance screen against the stub server. fare() logs in, opens
 * the fare screen with a fixed distance and GPS fix, and presses next; open() then takes
 * OrderBalanceActivity and waits for the client's discount. Tests pick coupons, choose pay modes
 * through the pay-mode dialog or scan QR codes, and checkOut() presses next and waits for a toast.
 * scan() feeds a generated camera frame to the real capture activity, so QR decoding runs for
 * real. Synchronized blocks on the server hold its replies back, which lets a test exercise late
 * answers.
 */
package com.eltetro.android.siji.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.location.ExLocationClient;
import com.eltetro.android.siji.mipca.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Driver 1001 has taken 张先生's order O30001 (90 折, coupons, balance 500) and ended it at 12 km. */
public class CheckoutTest extends OrderTestBase {
    /**
     * Combined with a client id by qr() to build that client's pay QR.
     */
    private static final String PAY_CODE = "DD6E94BDC80011E58E4102004C4F4F50";
    /**
     * Id of the order's client, used to build the client's QR and to find the client's row.
     */
    private static final String ZHANG = "3F2504E04F8911D39A0C0305E82C3301";
    /**
     * The balance screen under test, set by open() or directly by a test.
     */
    private OrderBalanceActivity pay;

    @Test
    public void couponAndCashCheckOutTheOrderAndReloadTheDriver() throws Exception {
        open();
        assertEquals("59.0 元", text(pay, R.id.price));
        // 59 × 0.9 = 53.1, shown as 53.0.
        assertEquals("53.0", text(pay, R.id.paymode));          // 59 at 90 折, cut to a whole number
        pickCoupon();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tvCannotOff).getVisibility());
        assertEquals("39.0", text(pay, R.id.paymode));          // no discount with a coupon: 59 - 20
        payMode(R.id.cash);
        assertEquals("现金收取", text(pay, R.id.paymode_title));
        checkOut();
        assertEquals("结算成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertNull(SessionShip.getOrderModel());
        assertEquals("691.40", SessionShip.getDriverInfoModel().getBalance());   // 683.20 - 11.80 commission + 20 coupon
        // Status 5 marks the order as checked out.
        assertEquals("5", row("orders", "orderNum", "O30001").getString("status"));
        assertEquals("O30001", row("coupons", "id", "CL300001").getString("orderId"));
    }

    @Test
    public void clientPaysFromTheBalanceByStoredCodeOrScannedQr() throws Exception {
        open();
        // Opens the dialog without choosing, so the client's balance loads.
        payMode(0);
        waitText(pay, R.id.balance_textview, "500.0");
        pay.findViewById(R.id.vip_pay_view).performClick();      // the client's stored balance
        // The stored code is shown as its first three characters followed by a mask.
        assertEquals("D3D*****", text(pay, R.id.paymode));
        assertEquals("乘客扣款", text(pay, R.id.paymode_title));
        payMode(R.id.cash);
        assertEquals("53.0", text(pay, R.id.paymode));
        payMode(R.id.sao);
        scan(qr(ZHANG));                                         // the client's QR, balance checked
        waitText(pay, R.id.paymode, "D3D*****");
        checkOut();
        assertEquals("53.0", row("orders", "orderNum", "O30001").getJSONObject("checkOut").getString("pay"));   // the amount, not the code
        // 500 - 53 = 447 left on the client's account.
        assertEquals("447.00", row("clients", "id", ZHANG).getString("balance"));
        assertEquals("725.60", SessionShip.getDriverInfoModel().getBalance());   // - 10.60 commission + 53 from the client
    }

    @Test
    public void usedCouponAndShortClientBalanceAreRefused() throws Exception {
        open();
        pay.findViewById(R.id.couponview).performClick();
        ShadowLooper.idleMainLooper();
        pay.findViewById(R.id.qrcode_button).performClick();
        scan("CL3");                                             // shorter than the seven shown
        // The mask is appended even when the text is shorter than the characters shown.
        assertEquals("CL3*****", text(pay, R.id.qrcode));
        pay.findViewById(R.id.qrcode_button).performClick();
        scan("QR5B7E12A4F0");                                    // a used coupon's QR
        pay.findViewById(R.id.coupon_submit).performClick();
        waitForToast("优惠券已使用");
        // A refused coupon leaves the coupon field empty.
        assertEquals("", text(pay, R.id.coupon));
        payMode(R.id.sao);
        scan(qr("6BA7B8109DAD11D180B400C04FD430C8"));           // 李女士 holds 20.00
        // 20.00 is below the 53 due, so the pay mode falls back to cash.
        waitForToast("账户余额不足");
        assertEquals("53.0", text(pay, R.id.paymode));
        assertEquals("现金收取", text(pay, R.id.paymode_title));
    }

    @Test
    public void checkOutRefusalsSayWhyAndKeepTheOrder() throws Exception {
        open();
        pickCoupon();
        // row returns the server's live JSONObject, so put changes what the server checks.
        JSONObject coupon = row("coupons", "id", "CL300001").put("used", "1");     // used meanwhile elsewhere
        ExLocationClient.latLng = null;                          // no GPS fix: sent as 0,0
        checkOut();
        assertEquals("请确认优惠券有效性", ShadowToast.getTextOfLatestToast());    // 8001
        coupon.put("used", "0");
        // 5.00 is below the 11.80 commission.
        JSONObject driver = row("drivers", "uid", UID).put("balance", "5.00");
        checkOut();
        assertEquals("获取系统信息失败，请联系客服", ShadowToast.getTextOfLatestToast());   // 8002: commission 11.80
        driver.put("balance", "683.20");
        pay.findViewById(R.id.couponview).performClick();
        ShadowLooper.idleMainLooper();
        // Clears the coupon, so this check concerns only the client's balance.
        pay.findViewById(R.id.coupon_clear).performClick();
        payMode(R.id.vip_pay_view);
        // 10.00 is below the 53 due.
        row("clients", "id", ZHANG).put("balance", "10.00");
        checkOut();
        assertEquals("无效支付信息，请确认后再试", ShadowToast.getTextOfLatestToast());   // 8003
        assertFalse(pay.isFinishing());
        assertNotNull(SessionShip.getOrderModel());
        // Status 4 is still the ended state, so no refusal advanced the order.
        assertEquals("4", row("orders", "orderNum", "O30001").getString("status"));
    }

    @Test
    public void lateAnswersKeepWhatTheDriverChoseMeanwhile() throws Exception {
        OrderActuaryActivity fare = fare();
        final TextView firstBalance;
        synchronized (StubServer.start()) {                      // the server answers once the block ends
            pay = opened(fare, OrderBalanceActivity.class).get();   // asks for the client's discount
            pay.findViewById(R.id.paymodeview).performClick();
            ShadowLooper.idleMainLooper();
            firstBalance = (TextView) pay.findViewById(R.id.balance_textview);
            pay.findViewById(R.id.vip_pay_view).performClick();  // the stored code, before the discount comes
        }
        // The discount arrives only after the block releases the server.
        waitText(pay, R.id.tvOff, "90 折");
        waitFor(new Callable<Boolean>() {                        // the closed dialog's balance is answered too
            public Boolean call() {
                return firstBalance.getText().length() > 0;
            }
        });
        // The late discount does not undo the stored-code pay mode chosen while it was pending.
        assertEquals("D3D*****", text(pay, R.id.paymode));
        payMode(R.id.cash);
        payMode(R.id.sao);
        synchronized (StubServer.start()) {
            scan(qr(ZHANG));                                     // its balance check is answered late
            pay.findViewById(R.id.cash).performClick();          // cash chosen meanwhile
        }
        // There is no event to wait for, so the test simply lets half a second pass for the late
        // balance answer to arrive and be ignored.
        final long end = System.currentTimeMillis() + 500;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        assertEquals("53.0", text(pay, R.id.paymode));
        assertEquals("现金收取", text(pay, R.id.paymode_title));
    }

    private void open() throws Exception {
        pay = opened(fare(), OrderBalanceActivity.class).get();
        waitText(pay, R.id.tvOff, "90 折");
    }

    /** The fare screen of the ended order, its next pressed. */
    private OrderActuaryActivity fare() throws Exception {
        sounds();
        ended("O30001", "1");
        // 12 km gives 59.0: the first 10 km band at 39 plus one started 5 km at 20.
        SessionShip.setOrderDistance("12");
        OrderActuaryActivity fare = opened(login(UID, PASSWORD), OrderActuaryActivity.class).get();
        waitText(fare, R.id.driverprice, "59.0");
        // The GPS fix that the checkout request sends.
        fix(39.915, 116.404);
        fare.findViewById(R.id.next).performClick();
        return fare;
    }

    /** Picks 张先生's one usable coupon (of three: one used, one expired) from the list. */
    private void pickCoupon() throws Exception {
        pay.findViewById(R.id.couponview).performClick();
        ShadowLooper.idleMainLooper();
        final ListView list = ((PullToRefreshListView) pay.findViewById(R.id.listview)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter; the wait
                // ends once the wrapped adapter is set.
                return list.getAdapter() instanceof HeaderViewListAdapter
                        && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null;
            }
        });
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        // Position 1 because the header takes position 0.
        list.performItemClick(null, 1, 0);
        // The coupon code is shown as its first seven characters plus a mask.
        assertEquals("CL30000*****", text(pay, R.id.qrcode));
        pay.findViewById(R.id.coupon_submit).performClick();
        waitText(pay, R.id.coupon, "CL30000*****");
    }

    /** Opens the pay mode dialog and presses one of its choices (0: none). */
    private void payMode(int choice) throws Exception {
        pay.findViewById(R.id.paymodeview).performClick();
        ShadowLooper.idleMainLooper();
        // the dialog asks for the client's balance: its answer must come before a scan's request takes the one listener
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) pay.findViewById(R.id.balance_textview)).getText().length() > 0;
            }
        });
        // 0 opens the dialog and waits for the balance without pressing a choice.
        if (choice != 0) pay.findViewById(choice).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void checkOut() throws Exception {
        // Only a toast newer than this one ends the wait. A success toast must also come with the
        // screen finishing, so the result is set by then.
        final android.widget.Toast before = ShadowToast.getLatestToast();
        pay.findViewById(R.id.next).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != before && (pay.isFinishing() || !"结算成功".equals(ShadowToast.getTextOfLatestToast()));
            }
        });
    }

    /** The client's pay QR: the pay code interleaved with the client id. */
    private static String qr(String clientId) {
        StringBuilder s = new StringBuilder();
        // Alternates character i of PAY_CODE with character i of the client id, giving 64
        // characters; the client id must have at least 32.
        for (int i = 0; i < 32; i++) s.append(PAY_CODE.charAt(i)).append(clientId.charAt(i));
        return s.toString();
    }

    /** The scan screen the dialog opened gets a camera frame showing the QR code; its result goes back. */
    private void scan(String text) throws Exception {
        // Takes the capture request that pay started for a result; a second scan needs a new
        // request.
        ShadowActivity.IntentForResult request = shadowOf(pay).getNextStartedActivityForResult();
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, request.intent).setup().get();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // 640 × 480 = 307200 luminance bytes plus half as many chroma bytes, 460800 in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];                // NV21 preview: luminance plane first
        for (int i = 0; i < frame.length; i++) {
            // Offsets 120 and 40 center the 400 × 400 code: 120 + 400 + 120 = 640 and 40 + 400 +
            // 40 = 480.
            int x = i % 640 - 120, y = i / 640 - 40;
            // Chroma bytes are the neutral 128; dark modules are 0 and the background is 255.
            frame[i] = (byte) (i >= 640 * 480 ? 128 : x >= 0 && x < 400 && y >= 0 && y < 400 && code.get(x, y) ? 0 : 255);
        }
        // Reads the capture activity's private camera field so a preview frame can be pushed to
        // it.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(frame);
        // A successful decode finishes the capture activity with its result.
        assertTrue(capture.isFinishing());
        shadowOf(pay).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        ShadowLooper.idleMainLooper();
    }
}
