/*
 * Lists notices in a pull-to-refresh list and returns the unread count to the screen that started
 * it. onCreate loads the first page through DriverLogic.GetNotice. Pulling down reloads that page,
 * and pulling up asks GetNoticeNext for the notices after the last loaded id; both results land in
 * the one noticeModelList that the adapter also reads. Tapping a row opens NoticeDetailActivity
 * and marks the row read locally. Leaving by the back image or the back key fetches the unread
 * count and returns it with RESULT_OK, and every listener callback first calls dismiss to close
 * the progress dialog and end the refresh animation.
 */
package com.eltetro.android.siji.more;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.business.DriverLogic;
import com.eltetro.android.siji.constants.IntentExtra;
import com.eltetro.android.siji.model.NoticeModel;

import java.util.ArrayList;

public class NoticeActivity extends MyBaseActivity {

	/**
	 * Set whenever a blocking request starts and cleared by dismiss, so a second dismiss finds
	 * null and does nothing.
	 */
	private ProgressDialog progressDialog = null;

	private ImageView backImageView = null;
	private View nodateView = null;

	private PullToRefreshListView listview = null;

	/**
	 * Shared by reference with the adapter, so refills and appends made here show up after
	 * notifyDataSetChanged without building a new adapter.
	 */
	private ArrayList<NoticeModel> noticeModelList = new ArrayList<NoticeModel>();

	private NoticeListViewAdapter adapter = null;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
			// The click position from the pull-to-refresh list is passed straight to getItem,
			// which shifts it down by one.
			NoticeModel noticeModel = adapter.getItem(position);
			Intent intent = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
			intent.putExtra(IntentExtra.EXTRAKEY_NOTICE_DETAIL, noticeModel);
			startActivity(intent);
			// Bumps the local read count, e.g. "0" to "1", so the adapter redraws this row as read
			// without a reload; the detail screen reports the read to the server.
			noticeModel.setReadCount(String.valueOf(Integer.valueOf(noticeModel.getReadCount()) + 1));
			adapter.notifyDataSetChanged();
		}
	};

	// 返回按钮点击事件（更新通知数量）
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same flow as the back key in dispatchKeyEvent: the screen finishes only once the
			// unread-count request answers.
			progressDialog = ProgressDialog.show(NoticeActivity.this, null, "更新中...");
			DriverLogic.GetNoticeUnreadCount.request(getNoticeUnreadCountListener);
		}
	};
	// 更新通知数量监听器
	private DriverLogic.GetNoticeUnreadCount.Listener getNoticeUnreadCountListener = new DriverLogic.GetNoticeUnreadCount.Listener() {

		@Override
		public void onSuccess(String unreadCount) {
			dismiss();

			// A null count is sent back as "0", the same value both failure paths send, so the
			// caller gets a count extra on every outcome.
			unreadCount = unreadCount == null ? "0" : unreadCount;

			Intent intent = new Intent();
			intent.putExtra(IntentExtra.EXTRAKEY_NOTICE_COUNT, unreadCount);
			setResult(RESULT_OK, intent);
			finish();
		}

		@Override
		public void onSSOFailure() {
			dismiss();
			Toast.makeText(NoticeActivity.this, getString(R.string.sso_error), Toast.LENGTH_SHORT).show();

			Intent intent = new Intent();
			intent.putExtra(IntentExtra.EXTRAKEY_NOTICE_COUNT, "0");
			setResult(RESULT_OK, intent);
			finish();
		}

		@Override
		public void onFailure() {
			dismiss();
			Toast.makeText(NoticeActivity.this, "获取信息失败，请稍后再试", Toast.LENGTH_SHORT).show();

			Intent intent = new Intent();
			intent.putExtra(IntentExtra.EXTRAKEY_NOTICE_COUNT, "0");
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	// 初始化列表监听器
	private DriverLogic.GetNotice.Listener getNoticeListener = new DriverLogic.GetNotice.Listener() {

		@Override
		public void onSuccess(final ArrayList<NoticeModel> noticeModelList) {
			dismiss();

			// Only a null list shows the no-data view; an empty but non-null list shows an empty
			// list instead.
			if (noticeModelList == null) {
				nodateView.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			} else {
				nodateView.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);

				// The field is initialised at its declaration, so this clear always runs; the
				// contents are replaced in place rather than the list being swapped, which keeps
				// the adapter's reference valid.
				if (NoticeActivity.this.noticeModelList != null) {
					NoticeActivity.this.noticeModelList.clear();
				}

				NoticeActivity.this.noticeModelList.addAll(noticeModelList);

				ListView listView = listview.getRefreshableView();
				registerForContextMenu(listView);

				// The adapter is built on the first successful load only; later pull-down reloads
				// just notify it.
				if (adapter == null) {
					adapter = new NoticeListViewAdapter(NoticeActivity.this, NoticeActivity.this.noticeModelList);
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
			Toast.makeText(NoticeActivity.this, getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure() {
			dismiss();
			Toast.makeText(NoticeActivity.this, "获取公告信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	};

	// 下一页列表监听器
	private DriverLogic.GetNoticeNext.Listener getNoticeNextListener = new DriverLogic.GetNoticeNext.Listener() {

		@Override
		public void onSuccess(final ArrayList<NoticeModel> noticeModelList) {
			dismiss();

			// Appends the next page. The adapter is non-null here because pull-up sends this
			// request only when the list holds notices, and only a first successful load puts them
			// there.
			if (noticeModelList != null) {

				NoticeActivity.this.noticeModelList.addAll(noticeModelList);

				ListView listView = listview.getRefreshableView();
				registerForContextMenu(listView);

				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onSSOFailure() {
			dismiss();
			Toast.makeText(NoticeActivity.this, getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure() {
			dismiss();
			Toast.makeText(NoticeActivity.this, "获取公告信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		setReferenceViews();

		// The dialog is shown before the request so that dismiss in getNoticeListener has
		// something to close.
		progressDialog = ProgressDialog.show(this, null, "正在加载公告...");
		DriverLogic.GetNotice.request(getNoticeListener);
	}

	private void setReferenceViews() {
		backImageView = (ImageView) findViewById(R.id.img_back);
		backImageView.setOnClickListener(backClickListener);

		nodateView = findViewById(R.id.nodata);

		listview = (PullToRefreshListView) findViewById(R.id.listview);
		// BOTH turns on pull-down for reloading and pull-up for paging.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				DriverLogic.GetNotice.request(getNoticeListener);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no notices there is no last id to page from, so the pull-up only ends its
				// refresh state.
				if (1 > noticeModelList.size()) {
					dismiss();
					return;
				}

				// Paging asks for notices after the id of the last loaded one.
				NoticeModel noticeModel = noticeModelList.get(noticeModelList.size() - 1);
				DriverLogic.GetNoticeNext.request(noticeModel.getId(), getNoticeNextListener);
			}
		});
		listview.setOnItemClickListener(itemClickListener);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean super_return = true;
		// Acts on key-down (any action but ACTION_UP) and returns true, so the default back
		// handling never runs and the activity cannot finish before the count comes back; the
		// listener finishes it instead.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() != KeyEvent.ACTION_UP) {
			progressDialog = ProgressDialog.show(this, null, "更新中...");
			DriverLogic.GetNoticeUnreadCount.request(getNoticeUnreadCountListener);
		} else {
			super_return = super.dispatchKeyEvent(event);
		}
		return super_return;
	}

	/**
	 * Closes the progress dialog if one is open, then ends the pull-to-refresh indicator whether
	 * or not a pull started the request.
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
