/*
 * Shows the driver's comments. onCreate shows a progress dialog and requests the first page from
 * DriverLogic.GetComments, and a pull-down repeats that request. A pull-up asks GetCommentsNext
 * for the comments after the last loaded id. The first-page listener refills the shared list and
 * either creates the adapter or notifies it, while the next-page listener appends to the list.
 * Every callback calls dismiss, which closes the dialog if one is open and ends the
 * pull-to-refresh animation.
 */
package com.eltetro.android.siji.status;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.business.DriverLogic;
import com.eltetro.android.siji.model.CommentModel;

import java.util.ArrayList;

/**
 * 工作信息界面: the driver's comments, pull-down reloads, pull-up pages after the last comment.
 */
public class WorkInfoActivity extends MyBaseActivity {

	private ProgressDialog progressDialog = null;

	private View nodataView = null;
	private PullToRefreshListView listview = null;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place.
	 */
	private ArrayList<CommentModel> commentModels = new ArrayList<CommentModel>();
	private CommentListViewAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_info);

		setBackButton();

		setReferenceViews();

		progressDialog = ProgressDialog.show(this, null, "加载中...");
		DriverLogic.GetComments.request(getCommentsListener);
	}

	private void setReferenceViews() {
		nodataView = findViewById(R.id.nodata);

		listview = (PullToRefreshListView) findViewById(R.id.listview);
		// BOTH enables pulling from the top for a reload and from the bottom for the next page.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label records when this reload started, as an abbreviated date and time.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				DriverLogic.GetComments.request(getCommentsListener);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no comments there is no last id to page from, so the pull is just ended.
				if (1 > commentModels.size()) {
					dismiss();
					return;
				}

				// The next page starts after the id of the last loaded comment.
				CommentModel commentModel = commentModels.get(commentModels.size() - 1);
				DriverLogic.GetCommentsNext.request(commentModel.getId(), getCommentsNextListener);
			}
		});
	}

	private DriverLogic.GetComments.Listener getCommentsListener = new DriverLogic.GetComments.Listener() {
		@Override
		public void onSuccess(ArrayList<CommentModel> models) {
			dismiss();

			// An empty first page means the driver has no comments yet.
			if (null == models || models.isEmpty()) {
				// This return comes before the list is cleared, so the hidden list keeps whatever
				// items it had before.
				nodataView.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				return;
			}
			nodataView.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);

			// Clearing in place keeps the adapter's reference valid; a reload drops any pages that
			// pull-up had appended.
			commentModels.clear();
			commentModels.addAll(models);

			ListView listView = listview.getRefreshableView();
			// This runs on every successful reload, so the same view is registered again each
			// time.
			registerForContextMenu(listView);
			if (adapter == null) {
				adapter = new CommentListViewAdapter(WorkInfoActivity.this, commentModels);
				// Exceptions from setting or notifying the adapter are swallowed, and the list may
				// then stay as it was with no message shown.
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

		@Override
		public void onSSOFailure() {
			dismiss();
			Toast.makeText(WorkInfoActivity.this, getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure() {
			dismiss();
			Toast.makeText(WorkInfoActivity.this, "获取评价信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	};

	private DriverLogic.GetCommentsNext.Listener getCommentsNextListener = new DriverLogic.GetCommentsNext.Listener() {
		@Override
		public void onSuccess(ArrayList<CommentModel> models) {
			dismiss();

			// A null page leaves the list unchanged; an empty page just triggers a notify.
			if (null != models) {
				commentModels.addAll(models);
				// Pull-up is only reachable after the first page created the adapter.
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onSSOFailure() {
			dismiss();
			Toast.makeText(WorkInfoActivity.this, getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure() {
			// The server's "no more data" answer also arrives here.
			dismiss();
			Toast.makeText(WorkInfoActivity.this, "没有更多评价了", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Safe to call more than once: the dialog is nulled after the first dismissal.
	 */
	private void dismiss() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// onRefreshComplete is called even when no pull is in progress, and any exception from it
		// is ignored.
		try {
			listview.onRefreshComplete();
		} catch (Exception e) {
		}
	}
}
