/*
 * Turns a list of coupon log entries into list rows. Each row shows the entry's amount followed by
 * " 元" in the coupon_id text view and its expiry time in coupon_value. Rows are reused: the text
 * views found on first inflation are kept in the row's tag and read back when the list passes in
 * an old row.
 */
package com.eltetro.android.siji.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltetro.android.siji.R;
import com.eltetro.android.siji.model.CouponLogModel;

import java.util.ArrayList;
import java.util.List;

public class CouponListViewAdapter extends BaseAdapter{
	
	/**
	 * Holds one row's two text views so a reused row needs no view lookups.
	 */
	public class ComponentViews {
		private TextView CouponIDTextView;
		private TextView ValueTextView;
		public TextView getCouponIDTextView() {
			return CouponIDTextView;
		}
		public void setCouponIDTextView(TextView couponIDTextView) {
			CouponIDTextView = couponIDTextView;
		}
		public TextView getValueTextView() {
			return ValueTextView;
		}
		public void setValueTextView(TextView valueTextView) {
			ValueTextView = valueTextView;
		}
	}
	
	private List<CouponLogModel> data = null;
	private LayoutInflater layoutInflater = null;
	public CouponListViewAdapter(Context context, ArrayList<CouponLogModel> data)
	{
		this.data = data;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public CouponLogModel getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id shifts when entries before it change.
		return position;
	}

	/**
	 * Position of the entry as found by indexOf, so -1 when the model is not in the list.
	 */
	public long getItemId(CouponLogModel model)
	{
		return this.data.indexOf(model);
	}
	
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ComponentViews componentViews = null;
		if (null == convertView)
		{
			componentViews = new ComponentViews();
			convertView = this.layoutInflater.inflate(R.layout.list_item_coupon, null);
			componentViews.setCouponIDTextView((TextView) convertView.findViewById(R.id.coupon_id));
			componentViews.setValueTextView((TextView) convertView.findViewById(R.id.coupon_value));
			convertView.setTag(componentViews);
		}
		else 
		{
			componentViews = (ComponentViews) convertView.getTag();
		}
		CouponLogModel model = this.data.get(position);
		componentViews.getCouponIDTextView().setText(model.getAmount() + " 元");
		componentViews.getValueTextView().setText(model.getExpire_time());
		return convertView;
	}

}
