/*
 * Shows the drivers on the same order in a pull-to-refresh list, and tapping a row phones that
 * driver's contact number. On create it reads the order and batch numbers from the session, shows
 * a loading dialog and requests the driver list; pulling down sends the same request again. The
 * request listener refills one list instance that the adapter also holds, so later refreshes only
 * need a data-change notification. Every listener outcome, and onDestroy, goes through dismiss to
 * close the dialog and end the refresh animation.
 */
package com.eltetro.android.siji.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltetro.android.siji.CallService;
import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.business.DriverOrderLogic;
import com.eltetro.android.siji.model.DriverInformationModel;

import java.util.ArrayList;

public class SOrderDriverInfosActivity extends MyBaseActivity{
	private ProgressDialog progressDialog = null;
	private PullToRefreshListView listview = null;
	/**
	 * Created once and never reassigned; the adapter keeps this same reference, so the list is
	 * refilled in place.
	 */
	private ArrayList<DriverInformationModel> driverInformationList = new ArrayList<DriverInformationModel>();
	private SOrderDriverListViewAdapter adapter = null;
	private String orderNum = "";
	private String sOrderNum = "";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorder_driver_infos);
		setBackButton();
        setReferenceViews();
        
		// Expects the session to hold a current order model; both numbers are kept in fields so
		// pull-to-refresh can repeat the request.
		this.orderNum = SessionShip.getOrderModel().getOrderNum();
		this.sOrderNum = SessionShip.getOrderModel().getBatchOrderNum();

		// Shown before the request so the listener's dismiss call closes it however the request
		// ends.
		progressDialog = ProgressDialog.show(this, null, "正在加载...");
		
		DriverOrderLogic.GetSOrderDriverInfos.request(this.orderNum, this.sOrderNum, getSOrderDriverInfosListener);
    }
    
	private void setReferenceViews () {
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Builds an abbreviated date-and-time label for the pull header's last-updated
				// text.
				String label = DateUtils.formatDateTime(getApplicationContext(), 
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);                    
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                DriverOrderLogic.GetSOrderDriverInfos.request(orderNum, sOrderNum, getSOrderDriverInfosListener);
				
			}
		});
		listview.setOnItemClickListener(itemClickListener);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//在pulltorefreshlistview中点击的位置从1开始，所以要减1
            DriverInformationModel driverInformationModel = adapter.getItem(position);
            CallService.Call(SOrderDriverInfosActivity.this, driverInformationModel.getContactTel().toString());
		}
	};
	
	DriverOrderLogic.GetSOrderDriverInfos.Listener getSOrderDriverInfosListener = new DriverOrderLogic.GetSOrderDriverInfos.Listener() {
		@Override
		public void onSuccess(ArrayList<DriverInformationModel> _driverInformationList) {
			dismiss();
			// A null result hides the list but leaves the previous rows in driverInformationList.
			if (_driverInformationList == null) {
				listview.setVisibility(View.GONE);
			} else {
				listview.setVisibility(View.VISIBLE);
			
				// Clearing before adding keeps the adapter's reference valid, so a second success
				// replaces the rows rather than appending to them.
				if (driverInformationList != null) {
					driverInformationList.clear();
				}
                driverInformationList.addAll(_driverInformationList);
                
                ListView actualListView = listview.getRefreshableView();
                registerForContextMenu(actualListView);
                // The adapter is built only on the first successful load; later loads just notify
                // it of the changed list.
                if (adapter == null) {
                	adapter = new SOrderDriverListViewAdapter(SOrderDriverInfosActivity.this, driverInformationList);
                	try {
						actualListView.setAdapter(adapter);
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
			Toast.makeText(SOrderDriverInfosActivity.this, getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onFailure() {
			dismiss();
			Toast.makeText(SOrderDriverInfosActivity.this, "获取同单司机信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismiss();
	}

	/**
	 * Setting the dialog to null after closing it means a second call, such as a listener result
	 * followed by onDestroy, leaves it alone; onRefreshComplete also stops the pull header's
	 * spinner.
	 */
	private void dismiss () {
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
