/*
 * Lists the driver's feedback entries, loading them from FeedbackLogic.GetFeedbackList on start,
 * on pull-to-refresh, and after a new entry is added in FeedbackAddActivity. The initial load and
 * the reload after adding show a blocking progress dialog, while pull-to-refresh relies on the
 * list's own indicator. Every result callback goes through dismiss(), which handles both cases.
 * Results are copied into one list that backs a single adapter, created on the first successful
 * non-null load.
 */
package com.eltetro.android.siji.more;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.business.FeedbackLogic;
import com.eltetro.android.siji.model.FeedbackModel;

import java.util.ArrayList;

public class FeedbackActivity extends MyBaseActivity {
	
	/**
	 * Request code used to recognise the result coming back from FeedbackAddActivity in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_FEEDBACK_ADD = 2;
	
	private ProgressDialog progressDialog = null;
	
	private ImageView addImageView = null;
	private View nodataView = null;
	private PullToRefreshListView listview = null;
	
	/**
	 * Refilled in place on each load rather than replaced, so the adapter built over it keeps
	 * working on the same list object.
	 */
	private ArrayList<FeedbackModel> feedbackModelList = new ArrayList<FeedbackModel>();
	private FeedbackListViewAdapter adapter = null;
	
	private View.OnClickListener addClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FeedbackActivity.this, FeedbackAddActivity.class);
			startActivityForResult(intent, REQUEST_CODE_FEEDBACK_ADD);
		}
	};
	
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
	                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	 
			// 更新下拉刷新的 UI
	        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	 
	        // No progress dialog is shown on this path, so progressDialog stays null and dismiss()
	        // only ends the refresh animation.
	        FeedbackLogic.GetFeedbackList.request(getFeedbackListListener);
		}
	};
	
	private FeedbackLogic.GetFeedbackList.Listener getFeedbackListListener = new FeedbackLogic.GetFeedbackList.Listener() {
		
		@Override
		public void onSuccess(ArrayList<FeedbackModel> feedbackModels) {
			dismiss();

			// A null result shows the no-data view. A non-null but empty list still shows the list
			// view, just with no rows.
			if (feedbackModels == null) {
				nodataView.setVisibility(View.VISIBLE);
				
				listview.setVisibility(View.GONE);
			} else {
				nodataView.setVisibility(View.GONE);
				
				listview.setVisibility(View.VISIBLE);
				
				if (feedbackModelList != null) {
					feedbackModelList.clear();
				}
				feedbackModelList.addAll(feedbackModels);
				
				ListView realListView = listview.getRefreshableView();
				// Called on every successful non-null load, so the context menu is registered
				// again each time.
				registerForContextMenu(realListView);
				
				// The adapter is created once; later loads only notify it, because
				// feedbackModelList already holds the new rows.
				if(adapter == null){
	    			adapter = new FeedbackListViewAdapter(FeedbackActivity.this, feedbackModelList);
	    			try {
	    				realListView.setAdapter(adapter);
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
			
			Toast.makeText(FeedbackActivity.this, getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onFailure() {
			dismiss();
			
			Toast.makeText(FeedbackActivity.this, "获取反馈信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_feedback);
		
		setBackButton();
		
		setReferenceViews();
		
		progressDialog = ProgressDialog.show(this, null, "正在加载中...");
		FeedbackLogic.GetFeedbackList.request(getFeedbackListListener);
	}
	
	private void setReferenceViews() {
		addImageView = (ImageView) findViewById(R.id.add);
		nodataView = findViewById(R.id.nodata);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		
		addImageView.setOnClickListener(addClickListener);
		listview.setOnRefreshListener(refreshListener);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled returns from the add screen leave the list untouched. Only RESULT_OK together
		// with REQUEST_CODE_FEEDBACK_ADD triggers a reload.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_CODE_FEEDBACK_ADD:
				progressDialog = ProgressDialog.show(FeedbackActivity.this, null, "正在加载中...");
				FeedbackLogic.GetFeedbackList.request(getFeedbackListListener);
				
				break;
			default:
				break;
			}
		} 
	}
	
	/**
	 * Closes the dialog only when one is showing, then ends the pull-to-refresh animation. This
	 * means it can be called after either kind of load. Any exception from onRefreshComplete is
	 * ignored.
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
