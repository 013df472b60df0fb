/*
 * Shows a pull-to-refresh list of balance records for one day: the day before
 * DateTimeUtility.now(), fixed once in onCreateView. The first load and each pull-down call
 * DriverLogic.GetBalanceByDate, whose listener replaces the shared record list and passes the
 * balance to an optional UpdatedListener. Pull-up calls GetBalanceNextByDate with the last loaded
 * record's id and appends what comes back. Every callback first calls dismiss() to stop the dialog
 * and the refresh animation, and shows a toast on failure. The adapter wraps the same list
 * instance, so the view updates only when that list is changed in place and the adapter is
 * notified.
 */
package com.eltetro.android.siji.status;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltetro.android.siji.DateTimeUtility;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.business.DriverLogic;
import com.eltetro.android.siji.model.BalanceDetailModel;
import com.eltetro.android.siji.model.BalanceModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AccountDayFragment extends Fragment {
    private ProgressDialog progressDialog = null;
    private UpdatedListener updatedListener = null;
    /**
     * Produces the date string sent with both the full and the next-page requests.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Holds the queried day; both pull directions reuse it unchanged, so every request from this
     * fragment targets the same day.
     */
    private Calendar calendar = Calendar.getInstance();

    private PullToRefreshListView listview = null;
    /**
     * The adapter keeps this exact reference, so it must be cleared and filled in place, never
     * reassigned, or the list would keep showing old rows.
     */
    private ArrayList<BalanceDetailModel> balanceDetailModels = new ArrayList<BalanceDetailModel>();
    private BalanceListViewAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_day, null);

        this.setReferenceViews(view);

        calendar.setTime(DateTimeUtility.now());
        // Steps back one day; Calendar carries across month and year boundaries, so the first day
        // of a month yields the last day of the previous month.
        calendar.add(Calendar.DATE, -1);

        // The dialog is shown before the request so that whichever callback arrives closes it
        // through dismiss().
        progressDialog = ProgressDialog.show(this.getActivity(), null, "正在加载...");
        DriverLogic.GetBalanceByDate.request(simpleDateFormat.format(calendar.getTime()), getDayBalanceByDateLintener);

        return view;
    }

    private void setReferenceViews(View view) {
        listview = (PullToRefreshListView) view.findViewById(R.id.listview);
        // BOTH enables pull-down to reload the day and pull-up to fetch the next page.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(listRefreshListener);
    }

    /**
     * Each step has its own try, so an exception while ending the refresh still lets the dialog
     * close.
     */
    private void dismiss() {
        try {
            listview.onRefreshComplete();
        } catch (Exception e) {
        }
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> listRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            String label = DateUtils.formatDateTime(AccountDayFragment.this.getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

            DriverLogic.GetBalanceByDate.request(simpleDateFormat.format(calendar.getTime()), getDayBalanceByDateLintener);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // With no records loaded there is no last id to page from, so the indicator is stopped
            // and no request is sent.
            if (1 > balanceDetailModels.size()) {
                dismiss();
                return;
            }

            // The last record's id is the paging cursor. With 20 rows loaded, the id at index 19
            // is sent together with the same date string.
            BalanceDetailModel balanceDetailModel = balanceDetailModels.get(balanceDetailModels.size() - 1);
            DriverLogic.GetBalanceNextByDate.request(balanceDetailModel.getId(), simpleDateFormat.format(calendar.getTime()), getDayBalanceNextByDateLintener);
        }
    };

    private DriverLogic.GetBalanceByDate.Listener getDayBalanceByDateLintener = new DriverLogic.GetBalanceByDate.Listener() {
        @Override
        public void onSuccess(BalanceModel balanceModel) {
            // Dismissing first stops the spinner even when the model is null and nothing else
            // happens.
            dismiss();

            if (balanceModel != null) {
                if (updatedListener != null) {
                    updatedListener.onUpdated(balanceModel.getBalance());
                }

                if (balanceDetailModels != null) {
                    // Clearing before adding makes pull-down a full replacement rather than an
                    // append.
                    balanceDetailModels.clear();
                }
                if (balanceModel.getDetail() != null) {
                    balanceDetailModels.addAll(balanceModel.getDetail());
                }
                ListView listView = listview.getRefreshableView();
                AccountDayFragment.this.registerForContextMenu(listView);
                // The adapter is created on the first successful load and bound to the shared
                // list; later loads only notify it.
                if (adapter == null) {
                    adapter = new BalanceListViewAdapter(getActivity(), balanceDetailModels);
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
            Toast.makeText(AccountDayFragment.this.getActivity(), getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure() {
            dismiss();
            Toast.makeText(AccountDayFragment.this.getActivity(), "获取收入信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * Appends a page. The adapter is already set here, because pull-up needs a non-empty list and
     * only a GetBalanceByDate success fills the list and creates the adapter.
     */
    private DriverLogic.GetBalanceNextByDate.Listener getDayBalanceNextByDateLintener = new DriverLogic.GetBalanceNextByDate.Listener() {
        @Override
        public void onSuccess(BalanceModel balanceModel) {
            dismiss();

            if (balanceModel != null) {
                if (balanceModel.getDetail() != null) {
                    balanceDetailModels.addAll(balanceModel.getDetail());
                }
                ListView listView = listview.getRefreshableView();
                AccountDayFragment.this.registerForContextMenu(listView);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSSOFailure() {
            dismiss();
            Toast.makeText(AccountDayFragment.this.getActivity(), getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure() {
            dismiss();
            Toast.makeText(AccountDayFragment.this.getActivity(), "获取收入信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Only GetBalanceByDate successes that arrive after this call reach the listener; next-page
     * results never report a balance.
     */
    public void setUpdatedListener(UpdatedListener listener) {
        updatedListener = listener;
    }

    /**
     * Receives the balance string from BalanceModel.getBalance() after each full reload.
     */
    public interface UpdatedListener {
        public void onUpdated(String balance);
    }
}
