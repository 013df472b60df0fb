/*
 * Shows a coupon picker inside the order balance dialog. When the view is created it fetches the
 * coupon log for the current order's client, filters it to unused and unexpired entries, and lists
 * them in a pull-to-refresh list. A coupon id comes either from tapping a row or from the QR
 * scanner activity; the full id is kept in couponId, while the edit text shows only a masked
 * prefix. Submitting asks the server for that coupon's details, checks again that it is unused and
 * unexpired, and passes the display text, id and amount to the registered Listener. Clear reports
 * an empty selection with amount 0.0, and clear, a root-view tap and every coupon-info reply close
 * the dialog through the hosting OrderBalanceActivity.
 */
package com.eltetro.android.siji.order;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltetro.android.siji.DateTimeUtility;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.business.CouponLogLogic.GetCouponLog;
import com.eltetro.android.siji.business.DriverOrderLogic;
import com.eltetro.android.siji.business.DriverOrderLogic.GetCouponInfo;
import com.eltetro.android.siji.constants.IntentExtra;
import com.eltetro.android.siji.mipca.MipcaActivityCapture;
import com.eltetro.android.siji.model.CouponLogModel;
import com.eltetro.android.siji.model.OrderModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OrderCouponFragment extends Fragment {
    /**
     * Read from SessionShip in onCreateView; its client id drives both the first coupon request
     * and each pull refresh.
     */
    private OrderModel mOrderModel = null;

    /**
     * Full id of the chosen coupon; an empty string means nothing is selected, and submit refuses
     * to send a request in that case.
     */
    private String couponId = "";

    private EditText couponEditText = null;

    private ImageView couponButtonImageView = null;

    private Button couponClearButton = null;

    private Button couponSubmitButton = null;

    private PullToRefreshListView listview = null;

    private TextView noCouponTextView = null;

    /**
     * The same list instance is cleared and refilled in place on each reply and is handed to every
     * adapter built from it.
     */
    private ArrayList<CouponLogModel> couponLogList = new ArrayList<>();

    private CouponListViewAdapter adapter = null;

    /**
     * Receiver of the chosen coupon; it may be null, and then clear and submit skip the callback.
     */
    private Listener listener = null;

    private OnItemClickListener onListItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Positions are read as one ahead of list indexes, so a tap reported as position 1
            // reads index 0.
            CouponLogModel couponLogModel = couponLogList.get(position - 1);
            boolean isExpire = false;
            // A used flag of "1" marks a spent coupon, which cannot be selected.
            if (couponLogModel.getUsed().equals("1")) {
                Toast.makeText(getActivity(), "优惠券已使用", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Parsing a yyyy-MM-dd day gives midnight at the start of that day in the
                    // default zone, so a coupon counts as expired from the moment its expiry day
                    // begins.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // A missing or empty expire time leaves isExpire false, so such a coupon is
                    // never treated as expired here.
                    if (couponLogModel.getExpire_time() != null && !couponLogModel.getExpire_time().isEmpty()) {
                        Date couponEndDate = format.parse(couponLogModel.getExpire_time());
                        if (new Date().getTime() > couponEndDate.getTime()) {
                            isExpire = true;
                        }
                    }
                } catch (Exception e) {
                    // An unparsable expire time ends the tap silently, with no toast and no
                    // selection.
                    return;
                }
                if (isExpire) {
                    Toast.makeText(getActivity(), "优惠券已过期", Toast.LENGTH_LONG).show();
                } else {
                    couponId = couponLogModel.getId();
                    // Only the first seven characters are shown, followed by five asterisks; the
                    // full id stays in couponId for the submit request.
                    couponEditText.setText(couponId.substring(0, 7) + "*****");
                }
            }
        }

    };

    private OnRefreshListener<ListView> listviewPRefreshListener = new OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            String label = DateUtils.formatDateTime(getActivity(),
                    System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);

            // Update the LastUpdatedLabel
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            // Without an order or client id there is nothing to fetch, so the refresh indicator is
            // stopped at once rather than left spinning.
            if (mOrderModel != null && mOrderModel.getClientId() != null) {
                GetCouponLog.request(mOrderModel.getClientId(), getCouponListListener);
            } else {
                listview.onRefreshComplete();
            }
        }
    };

    /**
     * Set on the root view, so taps that no child control handles close the dialog.
     */
    private OnClickListener viewClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDailog();
        }

    };

    private OnClickListener couponClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MipcaActivityCapture.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The scanned text comes back in onActivityResult under REQUESTCODE_QRCODE.
            startActivityForResult(intent, IntentExtra.REQUESTCODE_QRCODE);
        }

    };

    private OnClickListener clearClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            couponEditText.setText("");
            // Both the shown text and the id are reset, so a later submit is refused until a new
            // coupon is chosen.
            couponId = "";
            if (listener != null) {
                // Empty code and id with amount 0.0 tell the listener that the coupon was removed
                // from the order.
                listener.onSubmit("", "", 0.0);
            }
            dismissDailog();
        }

    };

    private OnClickListener submitClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Text typed into the edit field is never sent; only couponId, set by a row tap or a
            // scan, is used.
            if (couponId == null || couponId.isEmpty()) {
                Toast.makeText(getActivity(), "请扫优惠券",
                        Toast.LENGTH_SHORT).show();
            } else {
                // The reply goes to getCouponInfoListener, which checks the coupon again before
                // reporting it.
                DriverOrderLogic.GetCouponInfo.request(couponId, getCouponInfoListener);
            }
        }

    };

    /**
     * Handles the coupon log reply; each path stops the pull-to-refresh indicator.
     */
    private GetCouponLog.Listener getCouponListListener = new GetCouponLog.Listener() {

        @Override
        public void onSSOFailure() {
            listview.onRefreshComplete();
        }

        @Override
        public void onSuccess(ArrayList<CouponLogModel> couponLogList) {
            // Any exception from stopping the indicator is ignored, so the list update below still
            // runs.
            try {
                listview.onRefreshComplete();
            } catch (Exception e) {

            }

            // A null or empty reply shows the no-coupon text and empties the shared list,
            // refreshing the adapter if one exists.
            if (couponLogList == null || couponLogList.size() < 1) {
                noCouponTextView.setVisibility(View.VISIBLE);
                OrderCouponFragment.this.couponLogList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Uses the same checks as a row tap, except that an entry whose date fails to
                // parse is skipped rather than ending the whole pass.
                ArrayList<CouponLogModel> list = new ArrayList<>();
                boolean isExpire = false;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // Keep only unused, unexpired coupons
                for (CouponLogModel couponLogModel : couponLogList) {
                    if (couponLogModel.getUsed().equals("1")) {
                        continue;
                    }
                    // Reset for each entry, so one expired coupon does not flag the ones after it.
                    isExpire = false;
                    try {
                        if (couponLogModel.getExpire_time() != null && !couponLogModel.getExpire_time().isEmpty()) {
                            Date couponEndDate = format.parse(couponLogModel.getExpire_time());
                            if (new Date().getTime() > couponEndDate.getTime()) {
                                isExpire = true;
                            }
                        }
                    } catch (Exception e) {
                        continue;
                    }
                    if (isExpire) {
                        continue;
                    }
                    list.add(couponLogModel);
                }
                noCouponTextView.setVisibility(View.GONE);
                // The parameter shadows the field, so the field is reached through
                // OrderCouponFragment.this and refilled in place.
                if (OrderCouponFragment.this.couponLogList != null) {
                    OrderCouponFragment.this.couponLogList.clear();
                }
                OrderCouponFragment.this.couponLogList.addAll(list);

                ListView actualListView = listview.getRefreshableView();

                // Need to use the Actual ListView when registering for
                // Context
                // Menu
                registerForContextMenu(actualListView);

                // A new adapter over the refilled list is built on each non-empty reply and set on
                // the inner ListView.
                adapter = new CouponListViewAdapter(getActivity(),
                        OrderCouponFragment.this.couponLogList);
                try {
                    actualListView.setAdapter(adapter);
                } catch (Exception e) {

                }
            }
        }

        @Override
        public void onFailure() {
            listview.onRefreshComplete();
        }
    };

    /**
     * Handles the submit reply; the dialog is closed first on every outcome, so the toasts below
     * appear after it is gone.
     */
    private GetCouponInfo.Listener getCouponInfoListener = new GetCouponInfo.Listener() {

        @Override
        public void onSuccess(CouponLogModel couponLogModel) {
            dismissDailog();
            // A null model ends the submit with the dialog closed and nothing reported.
            if (couponLogModel != null) {
                boolean isExpire = false;
                if (couponLogModel.getUsed().equals("1")) {
                    Toast.makeText(getActivity(), "优惠券已使用", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        if (couponLogModel.getExpire_time() != null && !couponLogModel.getExpire_time().isEmpty()) {
                            Date couponEndDate = format.parse(couponLogModel.getExpire_time());
                            // This check takes the current time from DateTimeUtility.now(), while
                            // list filtering and row taps use the device clock.
                            if (DateTimeUtility.now().getTime() > couponEndDate.getTime()) {
                                isExpire = true;
                            }
                        }
                    } catch (Exception e) {
                        // An unparsable date reports nothing, and the dialog has already been
                        // closed.
                        return;
                    }
                    if (!isExpire) {
                        if (listener != null) {
                            // The amount is parsed from the model's string with Double.valueOf,
                            // and the display code is whatever the edit text shows, normally the
                            // masked prefix.
                            listener.onSubmit(couponEditText.getText().toString(), couponId, Double.valueOf(couponLogModel.getAmount()));
                        }
                    } else {
                        Toast.makeText(getActivity(), "优惠券已过期", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onFailure() {
            dismissDailog();
        }

        @Override
        public void onSSOFailure() {
            dismissDailog();
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_orderbalance_coupon_dialog, null);
        // The coupon request starts as soon as the view exists, so the list fills without a pull.
        mOrderModel = SessionShip.getOrderModel();
        setReferenceViews(view);
        view.setOnClickListener(viewClickListener);
        if (mOrderModel != null && mOrderModel.getClientId() != null) {
            GetCouponLog.request(mOrderModel.getClientId(), getCouponListListener);
        }
        return view;
    }

    private void setReferenceViews(View view) {
        couponEditText = (EditText) view.findViewById(R.id.qrcode);
        couponButtonImageView = (ImageView) view.findViewById(R.id.qrcode_button);
        couponClearButton = (Button) view.findViewById(R.id.coupon_clear);
        couponSubmitButton = (Button) view.findViewById(R.id.coupon_submit);
        listview = (PullToRefreshListView) view.findViewById(R.id.listview);
        noCouponTextView = (TextView) view.findViewById(R.id.no_coupon_textview);
        listview.setOnRefreshListener(listviewPRefreshListener);
        listview.setOnItemClickListener(onListItemClickListener);
        couponButtonImageView.setOnClickListener(couponClickListener);
        couponClearButton.setOnClickListener(clearClickListener);
        couponSubmitButton.setOnClickListener(submitClickListener);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Requires the host activity to be OrderBalanceActivity, which owns the dialog being closed.
     */
    private void dismissDailog() {
        OrderBalanceActivity activity = (OrderBalanceActivity) getActivity();
        activity.dismissDialog();
    }

    public interface Listener {
        /**
         * Receives the text shown in the field, the full coupon id and its amount; empty strings
         * with 0.0 signal removal.
         */
        public void onSubmit(String displayCode, String couponId, double amount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan leaves the current selection unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case IntentExtra.REQUESTCODE_QRCODE:
                    Bundle bundle = data.getExtras();
                    // The scanner returns its text under "result", and it replaces any coupon
                    // picked from the list.
                    couponId = bundle.getString("result");
                    // Math.min keeps short results whole, so a five-character scan "ABCDE" shows
                    // as "ABCDE*****".
                    couponEditText.setText(couponId
                            .substring(0, Math.min(7, couponId.length())) + "*****");
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
