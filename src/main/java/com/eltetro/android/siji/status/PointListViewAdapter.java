/*
 * Renders point detail entries as list rows, reading straight from the list given to its
 * constructor so the owner can refill it and call notifyDataSetChanged. getView inflates a row
 * once, keeps its text views in a ComponentViews tag, and reuses them when a recycled row comes
 * back. Each row shows the entry's signed and colored value, its date and time, and its type.
 */
package com.eltetro.android.siji.status;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltetro.android.siji.R;
import com.eltetro.android.siji.UILApplication;
import com.eltetro.android.siji.model.PointDetailModel;

import java.util.ArrayList;

public class PointListViewAdapter extends BaseAdapter {
	
	/**
	 * Holds the caller's list reference, so the caller's changes appear after the next
	 * notifyDataSetChanged.
	 */
	private ArrayList<PointDetailModel> data = null;

	private LayoutInflater layoutInflater = null;

	public PointListViewAdapter(Context context, ArrayList<PointDetailModel> data) {
		super();
		
		this.data = data;

		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public PointDetailModel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and change when the list is
		// refilled.
		return position;
	}

	/**
	 * Gives the item's position through indexOf, using the model's equals, or -1 when the item is
	 * not in the list.
	 */
	public long getItemId(PointDetailModel item) {
		return data.indexOf(item);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ComponentViews componentViews = null;

		// A null convertView means there is no row to recycle, so one is inflated and its views
		// cached in the tag; otherwise the cached holder is reused without findViewById.
		if (convertView == null) {
			componentViews = new ComponentViews();
			convertView = layoutInflater.inflate(R.layout.list_item_balance, null);

			componentViews.setBalanceTextView((TextView) convertView.findViewById(R.id.balance));
			componentViews.setAccountTypeTextView((TextView) convertView.findViewById(R.id.account_type));
			componentViews.setAccountTextView((TextView) convertView.findViewById(R.id.account));
			componentViews.setDateTextView((TextView) convertView.findViewById(R.id.date));

			convertView.setTag(componentViews);
		} else {
			componentViews = (ComponentViews) convertView.getTag();
		}

		PointDetailModel pointDetailModel = data.get(position);

		componentViews.getAccountTextView().setText(pointDetailModel.getValue());
		// A value starting with "-" keeps its text and turns red; any other value gets a "+"
		// prefix and turns green, e.g. "-3" stays "-3" in red while "5" becomes "+5" in green.
		if (pointDetailModel.getValue().startsWith("-")) {
			componentViews.getAccountTextView().setTextColor(UILApplication.getMainActivity().getResources().getColor(R.color.red));
		} else {
			componentViews.getAccountTextView().setText("+" + pointDetailModel.getValue());
			componentViews.getAccountTextView().setTextColor(UILApplication.getMainActivity().getResources().getColor(R.color.green));
		}
		componentViews.getDateTextView().setText(pointDetailModel.getDateTime());
		componentViews.getAccountTypeTextView().setText(pointDetailModel.getType());

		return convertView;
	}

	/**
	 * Holds one row's text views and is stored as that row's tag, so a recycled row needs no
	 * lookups.
	 */
	public class ComponentViews {
		private TextView AccountTypeTextView = null;
		private TextView BalanceTextView = null;
		private TextView DateTextView = null;
		private TextView AccountTextView = null;

		public TextView getAccountTypeTextView() {
			return AccountTypeTextView;
		}

		public void setAccountTypeTextView(TextView accountTypeTextView) {
			AccountTypeTextView = accountTypeTextView;
		}

		public TextView getBalanceTextView() {
			return BalanceTextView;
		}

		public void setBalanceTextView(TextView balanceTextView) {
			BalanceTextView = balanceTextView;
		}

		public TextView getDateTextView() {
			return DateTextView;
		}

		public void setDateTextView(TextView dateTextView) {
			DateTextView = dateTextView;
		}

		public TextView getAccountTextView() {
			return AccountTextView;
		}

		public void setAccountTextView(TextView accountTextView) {
			AccountTextView = accountTextView;
		}

	}
}
