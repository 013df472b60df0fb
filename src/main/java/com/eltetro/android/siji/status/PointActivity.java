/*
 * Shows the driver's point total with a pull-to-refresh list of point entries, and lets the user
 * send a crown-lightening request. onCreate wires the views and sends GetPoints, and
 * getPointsListener fills in the total and refills pointDetailModels, the list the adapter draws
 * from. Tapping the lighten view asks for confirmation, then runs LightenCrown, and on success
 * loads the points again. Every callback calls dismiss first, which closes any progress dialog and
 * ends the pull-to-refresh animation.
 */
package com.eltetro.android.siji.status;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.eltetro.android.siji.business.DriverLogic.GetPoints;
import com.eltetro.android.siji.business.DriverLogic.GetPoints.Listener;
import com.eltetro.android.siji.business.DriverLogic.LightenCrown;
import com.eltetro.android.siji.model.PointDetailModel;
import com.eltetro.android.siji.model.PointModel;

import java.util.ArrayList;

public class PointActivity extends MyBaseActivity {
	
	/**
	 * Holds the progress dialog now on screen, or null; each request path shows a new one and
	 * dismiss clears it.
	 */
	private ProgressDialog progressDialog = null;
	
	private TextView pointTextView = null;
	private TextView lightCrownTextView = null;
	
	private PullToRefreshListView listview = null;
	/**
	 * This same list object is handed to the adapter, so it is cleared and refilled in place;
	 * assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<PointDetailModel> pointDetailModels = new ArrayList<PointDetailModel>();
	private PointListViewAdapter adapter = null;
	
	private Listener getPointsListener = new Listener() {
		
		@Override
		public void onSuccess(PointModel pointModel) {
			dismiss();
			
			if (pointModel != null) {
				pointTextView.setText(pointModel.getPoint());
				
				// Clearing before addAll makes a refresh replace the entries instead of appending
				// copies of them; a null detail leaves the list empty.
				if (pointDetailModels != null) {
					pointDetailModels.clear();
				}
				
				if (pointModel.getDetail() != null) {
					pointDetailModels.addAll(pointModel.getDetail());
				}
				
				ListView actualListView = listview.getRefreshableView();
				registerForContextMenu(actualListView);
				
				// The adapter is only created on the first successful load; later loads only
				// notify it, because it already reads the refilled list.
				if (adapter == null) {
					adapter = new PointListViewAdapter(PointActivity.this, pointDetailModels);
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
			
			Toast.makeText(PointActivity.this,
					PointActivity.this.getString(R.string.sso_error),
					Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onFailure() {
			dismiss();
			
			Toast.makeText(PointActivity.this, "获取积分信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	};
	
	private View.OnClickListener lightenClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(PointActivity.this);
			
			builder.setMessage("是否点亮皇冠？");
			builder.setTitle("提示");
			
			// Confirming closes the prompt, shows progress and sends the request; cancelling only
			// closes the prompt.
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					progressDialog = ProgressDialog.show(PointActivity.this, null, "正在点亮...");
					LightenCrown.request(lightenListener);
				}
			});
			
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			// create dialog resources
			builder.create().show();
		}
	};
	
	private LightenCrown.Listener lightenListener = new LightenCrown.Listener() {
		
		@Override
		public void onSuccess() {
			// Closes the lightening dialog before the field is overwritten with the reload dialog,
			// so the first one is not left open.
			dismiss();
			
			progressDialog = ProgressDialog.show(PointActivity.this, null, "加载中...");
			GetPoints.request(getPointsListener);
		}
		
		@Override
		public void onSSOFailure() {
			dismiss();
			
			Toast.makeText(PointActivity.this,
					PointActivity.this.getString(R.string.sso_error),
					Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onFailure() {
			dismiss();
			
			Toast.makeText(PointActivity.this, "点亮皇冠失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}

		// Shows the message that came with the failure instead of the fixed text used by
		// onFailure().
		@Override
		public void onFailure(String message) {
			dismiss();
			
			Toast.makeText(PointActivity.this, message,
					Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point);

		setBackButton();
		
        setReferenceViews();
        
        // A progress dialog covers the first load and the reload after lightening; a
        // pull-to-refresh load relies on the list's own indicator instead.
        progressDialog = ProgressDialog.show(this, null, "加载中...");
		GetPoints.request(getPointsListener);
	}

	private void setReferenceViews() {
		pointTextView = (TextView) findViewById(R.id.point);
		lightCrownTextView = (TextView) findViewById(R.id.lighten);
		
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull-to-refresh header with the current date and time, abbreviated,
				// before loading again.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), 
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
						);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				
				GetPoints.request(getPointsListener);
			}
		});
		
		lightCrownTextView.setOnClickListener(lightenClickListener);
	}
	
	/**
	 * Setting the field to null after dismissing means a second call leaves the dialog alone;
	 * onRefreshComplete runs on every call, even when no refresh is in progress, and any exception
	 * from it is ignored.
	 */
	private void dismiss() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		try {
			listview.onRefreshComplete();
		} catch(Exception e) {
		}
	}
}
