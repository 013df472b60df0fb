/*
 * Binds institution entries to list rows. The list is hosted under a pull-to-refresh header, which
 * is why getItem maps click positions down by one. getView inflates list_item_institution only
 * when no recycled row is given, caches the title, date and status views in a ComponentViews tag,
 * and fills them from the record at that position. The adapter keeps the caller's list itself, so
 * the owner's changes appear after notifyDataSetChanged.
 */
package com.eltetro.android.siji.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetro.android.siji.R;
import com.eltetro.android.siji.model.InstitutionModel;

import java.util.ArrayList;

/**
 * 规章制度列表adapter
 */
public class InstitutionListViewAdapter extends BaseAdapter {
	// 规章制度数据
	private ArrayList<InstitutionModel> data = null;
	private LayoutInflater layoutInflater = null;
	
	/**
	 * Constructor
	 * @param context Context
	 * @param data 规章制度数据
	 */
	public InstitutionListViewAdapter(Context context, ArrayList<InstitutionModel> data){
		// The reference is stored, not copied; data must not be null, because every accessor
		// dereferences it.
		this.data = data;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return this.data.size();
	}

	// 列表含下拉刷新头部，点击位置需减一
	@Override
	public InstitutionModel getItem(int position) {
		// Click position 1 maps to data[0]. Position 0 gives index -1, which ArrayList rejects
		// with IndexOutOfBoundsException.
		return this.data.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// The id is the raw position, without the one-row shift that getItem applies.
		return position;
	}
	
	public long getItemId(InstitutionModel model) {
		// indexOf uses InstitutionModel.equals, returns the first match and returns -1 if the
		// model is absent.
		return this.data.indexOf(model);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ComponentViews componentViews;
		if (null == convertView) {
			componentViews = new ComponentViews();
			convertView = layoutInflater.inflate(R.layout.list_item_institution, null); // 加载规格制度列表item

			// 关联列表组件
			componentViews.setInstitutionTitleTextView((TextView)convertView.findViewById(R.id.inistitution_title));
			componentViews.setDateTextView((TextView)convertView.findViewById(R.id.date));
			componentViews.setReadStatusImageView((ImageView)convertView.findViewById(R.id.untreat));
			
			convertView.setTag(componentViews);
		} else {
			componentViews = (ComponentViews)convertView.getTag();
		}

		// Indexes data by the position as given, with no header shift.
		InstitutionModel record = this.data.get(position);
		componentViews.getInstitutionTitleTextView().setText(record.getInsTitle());
		componentViews.getDateTextView().setText(record.getUpdateTime());
		// A count of exactly "0" shows the status image, and any other string hides it. Both
		// branches set visibility so a recycled row does not keep its old state. A null count
		// throws here.
		if (record.getCount().equals("0")) {
			componentViews.getReadStatusImageView().setVisibility(View.VISIBLE);
		} else {
			componentViews.getReadStatusImageView().setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * 关联列表组件
	 */
	public class ComponentViews {
		private TextView InstitutionTitleTextView = null;
		private TextView DateTextView = null;
		/**
		 * Its visibility is set from the record's count on every bind.
		 */
		private ImageView ReadStatusImageView = null;
		public TextView getInstitutionTitleTextView() {
			return InstitutionTitleTextView;
		}
		public void setInstitutionTitleTextView(TextView institutionTitleTextView) {
			InstitutionTitleTextView = institutionTitleTextView;
		}
		public TextView getDateTextView() {
			return DateTextView;
		}
		public void setDateTextView(TextView dateTextView) {
			DateTextView = dateTextView;
		}
		public ImageView getReadStatusImageView() {
			return ReadStatusImageView;
		}
		public void setReadStatusImageView(ImageView readStatusImageView) {
			ReadStatusImageView = readStatusImageView;
		}
	}
}
