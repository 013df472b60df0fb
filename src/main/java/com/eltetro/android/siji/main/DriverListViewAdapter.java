/*
 * Feeds a list of driver entries into a list view, one row per entry showing name, bh and
 * distance. The adapter holds the caller's list itself rather than a copy, and getView reuses
 * inflated rows through a holder stored in each row's tag, so view lookups happen only once per
 * row.
 */
package com.eltetro.android.siji.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltetro.android.siji.R;
import com.eltetro.android.siji.model.DriverReturnModel;

import java.util.ArrayList;

public class DriverListViewAdapter extends BaseAdapter {

	/**
	 * Holder caching the three text views of one row, stored as the row's tag.
	 */
	public class ComponentViews {

		private TextView NameTextView;

		private TextView DistanceTextView;

		private TextView BhTextView;

		public TextView getNameTextView() {
			return NameTextView;
		}

		public void setNameTextView(TextView nameTextView) {
			NameTextView = nameTextView;
		}

		public TextView getDistanceTextView() {
			return DistanceTextView;
		}

		public void setDistanceTextView(TextView distanceTextView) {
			DistanceTextView = distanceTextView;
		}

		public TextView getBhTextView() {
			return BhTextView;
		}

		public void setBhTextView(TextView bhTextView) {
			BhTextView = bhTextView;
		}
	}

	private ArrayList<DriverReturnModel> data = null;
	private LayoutInflater layoutInflater = null;
	
	public DriverListViewAdapter(Context context, ArrayList<DriverReturnModel> data) {
		this.data = data;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Counts the list directly, so data must not be null.
		return this.data.size();
	}

	@Override
	public DriverReturnModel getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable across insertions or removals.
		return position;
	}

	public long getItemId(DriverReturnModel item) {
		// Reverse lookup using equals; returns -1 when the item is not in the list.
		return this.data.indexOf(item);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ComponentViews views = null;
		// A new row is inflated only when no recycled view is offered; on reuse the holder in its
		// tag spares the findViewById calls.
		if (convertView == null) {
			views = new ComponentViews();
			convertView = this.layoutInflater.inflate(R.layout.list_item_driver, null);
			views.setNameTextView((TextView) convertView.findViewById(R.id.name));
			views.setBhTextView((TextView) convertView.findViewById(R.id.bh));
			views.setDistanceTextView((TextView) convertView.findViewById(R.id.distance));
			convertView.setTag(views);
		} else {
			views = (ComponentViews) convertView.getTag();
		}
		// Every field is set each time, since a recycled row still shows its previous entry.
		DriverReturnModel driverReturnModel = this.data.get(position);
		
		views.getNameTextView().setText(driverReturnModel.getName());
		views.getBhTextView().setText(driverReturnModel.getBh());
		views.getDistanceTextView().setText(driverReturnModel.getDistance());
		return convertView;
	}
}
