/*
 * Offers the payment modes for an order inside the balance dialog: scan a QR code, pay cash, or
 * pay from the client's stored balance, whose value is fetched and shown when the view is created.
 * The balance option builds a code from the order's client id and reports it through onSubmitSao,
 * and cash reports onSubmitCash. A scanned code is split to recover a client id, that client's
 * balance is fetched and compared with price, and the payment falls back to cash when the balance
 * is short. The host sets price through setPrice; each completed choice closes the dialog through
 * OrderBalanceActivity.
 */
package com.eltetro.android.siji.order;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.business.DriverOrderLogic;
import com.eltetro.android.siji.business.DriverOrderLogic.GetClientBalance;
import com.eltetro.android.siji.constants.IntentExtra;
import com.eltetro.android.siji.mipca.MipcaActivityCapture;
import com.eltetro.android.siji.model.OrderModel;

public class OrderPaymodeFragment extends Fragment {
    private OrderModel mOrderModel = null;

    /**
     * Taken from the session order; it stays null without an order, which makes the balance option
     * do nothing.
     */
    private String mClientID = null;

    private TextView saoTextView = null;

    private TextView cashTextView = null;

    private View balanceView = null;

    private TextView balanceTextView = null;

    /**
     * Last code produced, either by the balance option or by the scanner; the asynchronous balance
     * callback reads it.
     */
    private String qrcode = null;

    /**
     * Amount to pay, compared with the scanned client's balance; it stays 0 unless setPrice is
     * called.
     */
    private double price = 0;

    private Listener listener = null;

    /**
     * Shows the fetched balance; failures leave the text as laid out.
     */
    private GetClientBalance.Listener getClientBalanceListener = new GetClientBalance.Listener() {
        @Override
        public void onSSOFailure() {

        }

        @Override
        public void onSuccess(double balance) {
            balanceTextView.setText(String.valueOf(balance));
        }

        @Override
        public void onFailure() {

        }
    };

    private OnClickListener saoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MipcaActivityCapture.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, IntentExtra.REQUESTCODE_QRCODE);
        }
    };

    private OnClickListener balanceClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only a 32-character id is accepted, because each character is paired with one of the
            // 32 fixed characters below.
            if (mClientID == null || 32 != mClientID.length()) {
                return;
            }
            char[] chars = mClientID.toCharArray();
            char[] codes = "DD6E94BDC80011E58E4102004C4F4F50".toCharArray();
            qrcode = "";
            // Interleave the pay code with the client id, one character each
            for (int i = 0; i < 32; i++) {
                qrcode += String.valueOf(codes[i]) + String.valueOf(chars[i]);
            }
            // This path reports the code without any balance check and then closes the dialog.
            listener.onSubmitSao(qrcode);
            dismissDialog();
        }

    };

    private OnClickListener cashClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cash needs no lookup; the listener is told and the dialog closes.
            if (listener != null) {
                listener.onSubmitCash();
            }
            dismissDialog();
        }

    };

    private OnClickListener viewClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDialog();
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_orderbalance_paymode_dialog, null);

        mOrderModel = SessionShip.getOrderModel();
        view.setOnClickListener(viewClickListener);

        setReferenceViews(view);
        // The balance is fetched only when the order has a client id, and that id is kept for the
        // balance option.
        if (mOrderModel != null && mOrderModel.getClientId() != null) {
            mClientID = mOrderModel.getClientId();
            GetClientBalance.request(mClientID, getClientBalanceListener);
        }
        return view;
    }

    private void setReferenceViews(View view) {
        saoTextView = (TextView) view.findViewById(R.id.sao);
        cashTextView = (TextView) view.findViewById(R.id.cash);
        balanceView = view.findViewById(R.id.vip_pay_view);
        balanceTextView = (TextView) view.findViewById(R.id.balance_textview);

        saoTextView.setOnClickListener(saoClickListener);
        cashTextView.setOnClickListener(cashClickListener);
        balanceView.setOnClickListener(balanceClickListener);

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void dismissDialog() {
        OrderBalanceActivity activity = (OrderBalanceActivity) getActivity();
        activity.dismissDialog();
    }

    public interface Listener {
        public void onSubmitSao(String qrcode);

        public void onSubmitCash();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan leaves the dialog open and reports nothing.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case IntentExtra.REQUESTCODE_QRCODE:
                    Bundle bundle = data.getExtras();
                    qrcode = bundle.getString("result");
                    // With no listener the scan has nowhere to go, so the dialog just closes.
                    if (listener == null) {
                        dismissDialog();
                    } else {
                        // The balance is looked up for the client inside the scanned code, not for
                        // the order's own client.
                        String clientId = getClientIdFromQRCode(qrcode);
                        DriverOrderLogic.GetClientBalance.request(clientId, new GetClientBalance.Listener() {

                            // 对话框已关闭时不再处理迟到的余额结果
                            @Override
                            public void onSuccess(double balance) {
                                if (null == getActivity()) {
                                    return;
                                }
                                // Example: price 30.0 with balance 25.5 warns of insufficient
                                // balance and switches to cash; a balance equal to the price
                                // counts as enough and submits the scanned code.
                                if (price > balance) {
                                    Toast.makeText(getActivity(), "账户余额不足", Toast.LENGTH_LONG).show();
                                    listener.onSubmitCash();
                                } else {
                                    listener.onSubmitSao(qrcode);
                                }
                                dismissDialog();
                            }

                            @Override
                            public void onSSOFailure() {
                                if (null == getActivity()) {
                                    return;
                                }
                                // Both failure callbacks only show a toast and leave the dialog
                                // open.
                                Toast.makeText(getActivity(), getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure() {
                                if (null == getActivity()) {
                                    return;
                                }
                                Toast.makeText(getActivity(), "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
            }
        }
    }

    // The client id sits at the odd positions of the scanned code
    private String getClientIdFromQRCode(String qrcode) {
        // Keeps the characters at odd indexes, so "AxByCz" yields "xyz"; for a 64-character code
        // built by the balance option this returns the original 32-character id.
        String clientId = "";
        char[] chars = qrcode.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((i % 2) > 0) {
                clientId += chars[i];
            }
        }
        return clientId;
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

    public double getPrice() {
        return price;
    }

    /**
     * Must be set before a scan's balance reply arrives, because that callback reads price when it
     * runs.
     */
    public void setPrice(double price) {
        this.price = price;
    }
}
