/*
 * Runs the checkout screen for the session's order: it reads the fare, type and remark from the
 * launching intent, asks the server for the client's discount rate, and lets the driver pick a
 * coupon and a pay mode in fragments placed in the R.id.dialog container. Each choice calls
 * accountPrice, which rebuilds totalPrice from noOffPrice and refreshes the pay mode line. The
 * chosen coupon id and pay code live only as view tags on couponTextView and paymodeTextView, and
 * the price logic and the check-out request both read them from there. The next button posts the
 * check-out. On success the screen refreshes the driver profile, clears the session order, returns
 * RESULT_OK and finishes.
 */
package com.eltetro.android.siji.order;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.business.DriverLogic;
import com.eltetro.android.siji.business.DriverOrderLogic;
import com.eltetro.android.siji.constants.IntentExtra;
import com.eltetro.android.siji.location.ExLocationClient;
import com.eltetro.android.siji.main.TabOrderFragment;
import com.eltetro.android.siji.model.DriverInfoModel;
import com.eltetro.android.siji.model.OrderModel;

public class OrderBalanceActivity extends MyBaseActivity {

	/**
	 * Created by the next button and dismissed in every check-out callback and in every callback
	 * of the driver refresh that follows a successful check-out.
	 */
	private ProgressDialog progressDialog = null;

	private FragmentManager fragmentManager = null;
	/**
	 * Whichever fragment was last placed in R.id.dialog; dismissDialog removes it.
	 */
	private Fragment curFragment = null;
	private OrderCouponFragment couponFragment = null;
	private OrderPaymodeFragment paymodeFragment = null;

	private Button ruleButton = null;
	private View couponView = null;
	private View paymodeView = null;
	private Button nextButton = null;

	private TextView priceTextView = null;
	private TextView typeTextView = null;
	private TextView remarkTextView = null;
	private TextView couponTextView = null;
	private TextView paymodeTextView = null;
	private TextView tvClientOff = null;
	private TextView tvCannotOff = null;
	private TextView paymodeTitleTextView = null;

	/**
	 * noOffPrice is the undiscounted fare, totalPrice the fare after any client discount, and
	 * couponPrice the coupon value subtracted in getDuePrice.
	 */
	private double noOffPrice = 0d;
	private double totalPrice = 0d;
	private double couponPrice = 0d;

	// 给客户的折扣率，若用了优惠券，则取消此折扣
	private Double mClientOff = -1.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_balance);

		fragmentManager = getFragmentManager();

		setBackButton();
		setReferenceViews();
		initBalanceInfo();
	}

	private void setReferenceViews() {
		priceTextView = (TextView) findViewById(R.id.price);
		typeTextView = (TextView) findViewById(R.id.type);
		remarkTextView = (TextView) findViewById(R.id.remark);
		couponTextView = (TextView) findViewById(R.id.coupon);
		paymodeTextView = (TextView) findViewById(R.id.paymode);
		tvClientOff = (TextView) findViewById(R.id.tvOff);
		tvCannotOff = (TextView) findViewById(R.id.tvCannotOff);
		paymodeTitleTextView = (TextView) findViewById(R.id.paymode_title);
		ruleButton = (Button) findViewById(R.id.rule);
		ruleButton.setOnClickListener(ruleClickListener);
		couponView = (View) findViewById(R.id.couponview);
		couponView.setOnClickListener(couponClickListener);
		paymodeView = (View) findViewById(R.id.paymodeview);
		paymodeView.setOnClickListener(paymodeClickListener);
		nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(nextClickListener);
	}

	private void initBalanceInfo() {

		Intent intent = getIntent();
		priceTextView.setText(intent.getStringExtra(IntentExtra.EXTRAKEY_BALANCE_PRICE) + " 元");
		typeTextView.setText(intent.getStringExtra(IntentExtra.EXTRAKEY_BALANCE_TYPE));
		remarkTextView.setText(intent.getStringExtra(IntentExtra.EXTRAKEY_BALANCE_REMARK));
		// Until the discount reply arrives, the pay mode line shows the raw price with the " 元"
		// suffix.
		paymodeTextView.setText(priceTextView.getText().toString());
		// The price extra must be a numeric string, or Double.valueOf throws here.
		totalPrice = Double.valueOf(intent.getStringExtra(IntentExtra.EXTRAKEY_BALANCE_PRICE));
		// Kept apart so accountPrice can restart from the raw fare on every call instead of
		// discounting an already discounted value.
		noOffPrice = totalPrice;

		// 提取用户折扣率
		DriverOrderLogic.GetClientOff.request(SessionShip.getOrderModel().getOrderNum(),
				new DriverOrderLogic.GetClientOff.Listener() {

					@Override
					public void onSuccess(String resp) {
						// A negative rate means no discount; a rate of 0.5, for example, shows as
						// 0.5*100 = 50 and then "50 折".
						mClientOff = Double.valueOf(resp);
						if (0 > mClientOff) {
							// accountPrice is not called on this branch, so the pay mode line
							// keeps the raw price text set earlier.
							tvClientOff.setText(getString(R.string.no_off));
						} else {
							String offValue = String.valueOf(Double.valueOf(mClientOff * 100).intValue());
							tvClientOff.setText(offValue + " 折");
							// 把折扣后的价格写入支付方式里（已选的优惠券、支付方式照算）
							accountPrice();
						}
					}
				});
	}

	/**
	 * 获取优惠价，结果取整
	 */
	private double getOffPrice(Double price) {
		// 若客户拥有折扣率，则把折扣率计入价格
		Double offValue = mClientOff;
		// A negative rate leaves the price unchanged apart from truncation; a rate of exactly 0 is
		// applied and yields 0.
		if (0 > offValue) {
			offValue = 1.0;
		}
		offValue = Double.valueOf(price * offValue);
		// intValue truncates toward zero, e.g. 123.5 at rate 0.5 gives 61.75 and then 61.0.
		return Double.valueOf(offValue.intValue());
	}

	/**
	 * 实时计算收费
	 */
	private void accountPrice() {

		// Restarting from noOffPrice keeps repeated calls from compounding the discount.
		totalPrice = noOffPrice;

		// 若无优惠券，需要算折扣
		if (couponTextView.getTag() == null || couponTextView.getTag().toString().isEmpty()) {
			totalPrice = getOffPrice(totalPrice);
			tvCannotOff.setVisibility(View.GONE);
		} else {
			// With a coupon chosen, the client discount is skipped and tvCannotOff tells the
			// driver so.
			tvCannotOff.setVisibility(View.VISIBLE);
		}

		// 若有条编码，则显示乘客扣款
		if (paymodeTextView.getTag() != null && !paymodeTextView.getTag().toString().isEmpty()) {
			// Shows the pay code masked as its first three characters plus "*****"; a tag shorter
			// than three characters makes substring throw.
			paymodeTextView.setText(paymodeTextView.getTag().toString().substring(0, 3) + "*****");
			paymodeTitleTextView.setText(getString(R.string.balance_payyue));
		} else {
			// Cash mode shows the amount due without the " 元" suffix, and an empty-string tag is
			// reset to null here.
			paymodeTextView.setText(String.valueOf(getDuePrice()));
			paymodeTextView.setTag(null);
			paymodeTitleTextView.setText(getString(R.string.balance_cash));
		}
	}

	/**
	 * 应收金额: never below zero, even when the coupon is worth more than the fare.
	 */
	private double getDuePrice() {
		// For example, a fare of 40 with a coupon worth 50 gives 0.0 rather than -10.
		return Math.max(totalPrice - couponPrice, 0.0);
	}

	/**
	 * Any exception from the commit is swallowed, and the reference is cleared either way so a
	 * later call does nothing.
	 */
	public void dismissDialog() {
		if (curFragment != null) {
			try {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.remove(curFragment);
				transaction.commit();
			} catch (Exception e) {
			}
			curFragment = null;
		}
	}

	private View.OnClickListener ruleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(OrderBalanceActivity.this, FeeScaleActivity.class));
		}
	};

	private View.OnClickListener couponClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Created once and reused, so the listener is attached only on the first click.
			if (null == couponFragment) {
				couponFragment = new OrderCouponFragment();
				couponFragment.setListener(couponListener);
			}
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			curFragment = couponFragment;
			// replace swaps out whatever fragment holds the container, so the coupon and pay mode
			// dialogs never show together.
			transaction.replace(R.id.dialog, curFragment);
			transaction.commit();
		};
	};

	private OrderCouponFragment.Listener couponListener = new OrderCouponFragment.Listener() {

		@Override
		public void onSubmit(String couponDesc, String couponId, double price) {
			couponTextView.setText(couponDesc);
			// The coupon id stored as the tag is what accountPrice and the next button use to
			// decide whether a coupon is in use.
			couponTextView.setTag(couponId);
			couponPrice = price;
			accountPrice();
		}
	};

	private View.OnClickListener paymodeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (null == paymodeFragment) {
				paymodeFragment = new OrderPaymodeFragment();
				paymodeFragment.setListener(paymodeListener);
			}
			// The pay mode dialog gets the amount due, as on the screen.
			paymodeFragment.setPrice(getDuePrice());
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			curFragment = paymodeFragment;
			transaction.replace(R.id.dialog, curFragment);
			transaction.commit();
		};
	};

	private OrderPaymodeFragment.Listener paymodeListener = new OrderPaymodeFragment.Listener() {

		@Override
		public void onSubmitSao(String paymode) {
			// The pay code goes into the tag that accountPrice masks for display and that
			// check-out sends.
			paymodeTextView.setTag(paymode);
			accountPrice();
		}

		@Override
		public void onSubmitCash() {
			// A null tag makes accountPrice fall back to the cash display.
			paymodeTextView.setTag(null);
			accountPrice();
		}
	};

	private View.OnClickListener nextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			OrderModel orderModel = SessionShip.getOrderModel();
			// Without a session order the click does nothing and no progress dialog appears.
			if (null == orderModel) {
				return;
			}
			progressDialog = ProgressDialog.show(OrderBalanceActivity.this, null, "正在结算");
			Intent intent = getIntent();

			String driverPrice = intent.getStringExtra(IntentExtra.EXTRAKEY_BALANCE_DIRVERPRICE);
			String waitPrice = intent.getStringExtra(IntentExtra.EXTRAKEY_BALANCE_WAITPRICE);

			// Missing or empty price extras default to "0.0" so Double.valueOf below does not
			// fail.
			if (null == driverPrice || driverPrice.isEmpty()) {
				driverPrice = "0.0";
			}
			if (null == waitPrice || waitPrice.isEmpty()) {
				waitPrice = "0.0";
			}

			Double dPrice = Double.valueOf(driverPrice);
			Double wPrice = Double.valueOf(waitPrice);
			// 还未定位时坐标按 0,0 发送（同结束代驾）
			LatLng latLng = null == ExLocationClient.latLng ? new LatLng(0.0, 0.0) : ExLocationClient.latLng;

			// 若有折扣且未用优惠券，则折扣率计入费用
			if (0 < mClientOff && (couponTextView.getTag() == null || couponTextView.getTag().toString().isEmpty())) {
				// The driver and wait prices are discounted and truncated separately, e.g. 35.5
				// and 10 at rate 0.5 become 17.0 and 5.0.
				dPrice = getOffPrice(dPrice);
				wPrice = getOffPrice(wPrice);
			}

			// The coupon and pay mode tags may be null, and the amount due goes as a string from
			// getDuePrice.
			DriverOrderLogic.CheckOut.request(
					orderModel.getOrderNum(),
					SessionShip.getOrderModel().getClientId(),
					latLng.latitude,
					latLng.longitude,
					intent.getStringExtra(IntentExtra.EXTRAKEY_BALANCE_DISTANCE),
					dPrice.toString(),
					wPrice.toString(), intent.getStringExtra(IntentExtra.EXTRAKEY_BALANCE_WAITTIME),
					intent.getStringExtra(IntentExtra.EXTRAKEY_BALANCE_DRIVERTIME), couponTextView.getTag(),
					paymodeTextView.getTag(),
					String.valueOf(getDuePrice()),
					ExLocationClient.direc,
					checkOutListener);
		}
	};

	private DriverOrderLogic.CheckOut.Listener checkOutListener = new DriverOrderLogic.CheckOut.Listener() {

		@Override
		public void onSuccess() {

			Toast.makeText(OrderBalanceActivity.this, "结算成功", Toast.LENGTH_LONG).show();
			// After a successful check-out the driver profile is fetched again before the screen
			// closes.
			DriverLogic.GetDriver.request(new DriverLogic.GetDriver.Listener() {

				@Override
				public void onSuccess(DriverInfoModel model) {
					progressDialog.dismiss();
					SessionShip.setDriverInfoModel(model);
					// The fresh model is stored before the order is cleared.
					SessionShip.clearOrder();

					Intent intent = new Intent();
					setResult(RESULT_OK, intent);

					TabOrderFragment tabOrderFragment = TabOrderFragment.getInstance();
					// The tab fragment instance can be null, so its order tab is reset only when
					// one exists.
					if (null != tabOrderFragment) {
						tabOrderFragment.resetOrderTab();
					}
					finish();
				}

				@Override
				public void onSSOFailure() {
					progressDialog.dismiss();
					// The order is checked out at this point, so the driver is marked as no longer
					// on an order and the screen closes as on success, keeping the profile it had.
					SessionShip.getDriverInfoModel().setIsOrdering("0");
					onSuccess(SessionShip.getDriverInfoModel());
				}

				@Override
				public void onFailure() {
					progressDialog.dismiss();
					// Same handling as the SSO failure path: close as on success with the stored
					// profile.
					SessionShip.getDriverInfoModel().setIsOrdering("0");
					onSuccess(SessionShip.getDriverInfoModel());
				}
			});
		}

		@Override
		public void onSSOFailure() {
			// Check-out failures keep the screen open; each failure dismisses the progress dialog
			// and shows its own message so the driver can try again.
			progressDialog.dismiss();
			Toast.makeText(OrderBalanceActivity.this, getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure() {
			progressDialog.dismiss();
			Toast.makeText(OrderBalanceActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCommissionFailure() {
			progressDialog.dismiss();
			Toast.makeText(OrderBalanceActivity.this, "获取系统信息失败，请联系客服", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCouponFailure() {
			progressDialog.dismiss();
			Toast.makeText(OrderBalanceActivity.this, "请确认优惠券有效性", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onPaycodeFailure() {
			progressDialog.dismiss();
			Toast.makeText(OrderBalanceActivity.this, "无效支付信息，请确认后再试", Toast.LENGTH_SHORT).show();
		}
	};
}
