/*
 * Lists the institution entries a driver can browse. onBaseCreated wires pull-to-refresh and item
 * clicks, then starts the first load under a progress dialog. The first load, a pull refresh and a
 * reload after the detail screen all use getInstitutionListListener. That listener refills the
 * shared institutionModels list in place and either creates the adapter or notifies it. dismiss()
 * ends whichever loading indicator is active, and a click opens InstitutionDetailActivity for a
 * result.
 */
package com.eltetro.android.siji.more;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltetro.android.siji.LayoutId;
import com.eltetro.android.siji.MyExBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.ViewReferenceId;
import com.eltetro.android.siji.business.DriverLogic;
import com.eltetro.android.siji.model.InstitutionModel;

import java.util.ArrayList;

/**
 * 司机可浏览的规章制度列表
 * 
 */

@LayoutId(R.layout.activity_institution_list)
public class InstitutionListActivity extends MyExBaseActivity {
	/**
	 * Key under which the clicked entry's id is put into the detail intent.
	 */
	private static final String INSTITUTION_ID = "com.eltetro.android.siji.institution_id";
	/**
	 * Only matched against reqCode in onActivityResult; any value works as long as both places
	 * agree.
	 */
	private static final int INSTITUTION_DETAIL_REQUEST_CODE = 6807;

	@ViewReferenceId(R.id.listview)
	private PullToRefreshListView listview = null;
	@ViewReferenceId(R.id.nodata)
	private View nodataView = null;

	private ProgressDialog progressDialog = null;
	/**
	 * The adapter is built on this same list object, so loads clear and refill it rather than
	 * replacing it.
	 */
	private ArrayList<InstitutionModel> institutionModels = new ArrayList<InstitutionModel>(); // 规章制度数据
	private InstitutionListViewAdapter adapter = null;

	@Override
	protected void onBaseCreated(Bundle savedInstanceState) {
		this.setBackButton();
		this.listview.setOnRefreshListener(this.refreshListener);
		this.listview.setOnItemClickListener(this.itemClickListener);
		this.progressDialog = ProgressDialog.show(this, null, "正在加载规章制度...");
		DriverLogic.GetInstitutionList.request(this.getInstitutionListListener);
	};

	/**
	 * 更新listener
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Builds an abbreviated date-and-time label for the pull header. No progress dialog is
			// shown here, because the pull gesture shows its own indicator.
			String label = DateUtils.formatDateTime(InstitutionListActivity.this.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			DriverLogic.GetInstitutionList.request(InstitutionListActivity.this.getInstitutionListListener);
		}
	};

	/**
	 * 获取一览listener
	 */
	private DriverLogic.GetInstitutionList.Listener getInstitutionListListener = new DriverLogic.GetInstitutionList.Listener() {
		@Override
		public void onSuccess(ArrayList<InstitutionModel> models) {
			// Called first in every callback, so both the dialog and the pull indicator end,
			// whichever one started this load.
			InstitutionListActivity.this.dismiss();
			// A null result shows the no-data view. An empty, non-null list instead shows the list
			// view with no rows.
			if (null == models) {
				InstitutionListActivity.this.nodataView.setVisibility(View.VISIBLE);
				InstitutionListActivity.this.listview.setVisibility(View.GONE);
			} else {
				InstitutionListActivity.this.nodataView.setVisibility(View.GONE);
				InstitutionListActivity.this.listview.setVisibility(View.VISIBLE);
				if (null != InstitutionListActivity.this.institutionModels) {
					InstitutionListActivity.this.institutionModels.clear();
				}
				InstitutionListActivity.this.institutionModels.addAll(models);
				ListView actualListView = InstitutionListActivity.this.listview.getRefreshableView();
				// Runs on every successful load, registering the same inner ListView again each
				// time.
				registerForContextMenu(actualListView);

				// The adapter is created on the first success only; later loads just notify it,
				// since it already holds institutionModels.
				if (null == InstitutionListActivity.this.adapter) {
					InstitutionListActivity.this.adapter = new InstitutionListViewAdapter(InstitutionListActivity.this, InstitutionListActivity.this.institutionModels);
					try {
						actualListView.setAdapter(InstitutionListActivity.this.adapter);
					} catch (Exception e) {
					}
				} else {
					try {
						InstitutionListActivity.this.adapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
			}
		}

		@Override
		public void onSSOFailure() {
			InstitutionListActivity.this.dismiss();
			Toast.makeText(InstitutionListActivity.this.getInstanceActivity(), InstitutionListActivity.this.getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure() {
			InstitutionListActivity.this.dismiss();
			Toast.makeText(InstitutionListActivity.this.getInstanceActivity(), "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// adapter.getItem shifts the position down by one to skip the pull-to-refresh header
			// row.
			InstitutionModel model = InstitutionListActivity.this.adapter.getItem(position);
			Intent intent = new Intent(InstitutionListActivity.this, InstitutionDetailActivity.class);
			intent.putExtra(INSTITUTION_ID, model.getId());
			startActivityForResult(intent, INSTITUTION_DETAIL_REQUEST_CODE);
			InstitutionListActivity.this.adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the detail request triggers a reload, this time under a new
		// progress dialog.
		if (RESULT_OK == resultCode) {
			switch (reqCode) {
			case INSTITUTION_DETAIL_REQUEST_CODE:
				this.progressDialog = ProgressDialog.show(this, null, "正在刷新规章制度...");
				DriverLogic.GetInstitutionList.request(this.getInstitutionListListener);
				break;
			}
		}
	}

	/**
	 * 关闭进行的活动
	 */
	private void dismiss() {
		// Setting the field to null makes later calls skip the dialog, so a pull refresh, which
		// creates no dialog, can still call this.
		if (null != this.progressDialog) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
		try {
			this.listview.onRefreshComplete();
		} catch (Exception e) {
		}
	}
}
