/*
 * Shows the account balance and a pull-to-refresh list of balance records, and the recharge view
 * opens RechargeActivity for a result. onCreate shows a progress dialog and calls
 * DriverLogic.GetBalance, whose listener sets the balance text and replaces the shared record
 * list. Pull-up calls GetBalanceNext with the last record's id and operate time and appends the
 * next page, also refreshing the balance text. Every callback first calls dismiss(), which closes
 * the dialog only once and ends the refresh animation. The adapter is bound to the same list, so
 * updates work by changing that list in place and notifying.
 */
package com.eltetro.android.siji.status;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.business.DriverLogic;
import com.eltetro.android.siji.constants.IntentExtra;
import com.eltetro.android.siji.model.BalanceDetailModel;
import com.eltetro.android.siji.model.BalanceModel;

import java.util.ArrayList;

/**
 * 余额信息界面
 */
public class BalanceActivity extends MyBaseActivity {
    private ProgressDialog progressDialog = null;

    private TextView balanceTextView = null;
    private TextView rechargeTextView = null;

    private PullToRefreshListView listview = null;
    /**
     * The adapter holds this same reference, so it is only cleared and appended to, never
     * replaced.
     */
    private ArrayList<BalanceDetailModel> balanceDetailModels = new ArrayList<BalanceDetailModel>();
    private BalanceListViewAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_balance);

        this.setBackButton();

        this.setReferenceViews();
        // dismiss() nulls this field after closing it, so later pull-down loads show only the
        // list's own refresh indicator.
        progressDialog = ProgressDialog.show(BalanceActivity.this, null, "加载中...");
        DriverLogic.GetBalance.request(getBalanceListener);
    }

    private void setReferenceViews() {
        balanceTextView = (TextView) findViewById(R.id.balance);
        rechargeTextView = (TextView) findViewById(R.id.recharge);

        listview = (PullToRefreshListView) findViewById(R.id.listview);
        // BOTH enables pull-down to reload from the start and pull-up to fetch older records.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                DriverLogic.GetBalance.request(getBalanceListener);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // An empty list has no last record to page from, so the indicator is stopped
                // without a request.
                if (1 > balanceDetailModels.size()) {
                    dismiss();
                    return;
                }

                // The cursor is the last loaded record. Its id and its operate time are both sent
                // to fetch the page that follows it.
                BalanceDetailModel balanceDetailModel = balanceDetailModels.get(balanceDetailModels.size() - 1);
                DriverLogic.GetBalanceNext.request(balanceDetailModel.getId(), balanceDetailModel.getOperateTime(), getBalanceNextListener);
            }
        });

        rechargeTextView.setOnClickListener(rechargeClickListener);
    }

    private DriverLogic.GetBalance.Listener getBalanceListener = new DriverLogic.GetBalance.Listener() {
        @Override
        public void onSuccess(BalanceModel balanceModel) {
            dismiss();

            if (balanceModel != null) {
                balanceTextView.setText(balanceModel.getBalance());

                if (balanceDetailModels != null) {
                    // Clearing before adding makes a reload a full replacement of the rows.
                    balanceDetailModels.clear();
                }
                if (balanceModel.getDetail() != null) {
                    balanceDetailModels.addAll(balanceModel.getDetail());
                }
                ListView listView = listview.getRefreshableView();
                BalanceActivity.this.registerForContextMenu(listView);
                // The first successful load creates the adapter over the shared list; later loads
                // only notify it.
                if (adapter == null) {
                    adapter = new BalanceListViewAdapter(BalanceActivity.this, balanceDetailModels);
                    try {
                        listView.setAdapter(adapter);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        public void onSSOFailure() {
            dismiss();
            Toast.makeText(BalanceActivity.this, getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure() {
            dismiss();
            Toast.makeText(BalanceActivity.this, "获取余额信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Appends a page. The adapter already exists here, because pull-up needs a non-empty list,
     * which only a GetBalance success produces while also creating the adapter.
     */
    private DriverLogic.GetBalanceNext.Listener getBalanceNextListener = new DriverLogic.GetBalanceNext.Listener() {
        @Override
        public void onSuccess(BalanceModel balanceModel) {
            dismiss();

            if (balanceModel != null) {
                balanceTextView.setText(balanceModel.getBalance());

                if (balanceModel.getDetail() != null) {
                    balanceDetailModels.addAll(balanceModel.getDetail());
                }
                ListView listView = listview.getRefreshableView();
                BalanceActivity.this.registerForContextMenu(listView);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSSOFailure() {
            dismiss();
            Toast.makeText(BalanceActivity.this, getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure() {
            dismiss();
            Toast.makeText(BalanceActivity.this, "获取余额信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener rechargeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The request code lets the returned result be matched to the recharge screen.
            BalanceActivity.this.startActivityForResult(new Intent(BalanceActivity.this, RechargeActivity.class), IntentExtra.REQUESTCODE_RECHARGE);
        }
    };

    /**
     * The null check plus reset makes closing the dialog happen once, however many callbacks
     * arrive; the refresh completion is attempted on every call.
     */
    private void dismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        try {
            listview.onRefreshComplete();
        } catch (Exception e) {
        }
    }
}
