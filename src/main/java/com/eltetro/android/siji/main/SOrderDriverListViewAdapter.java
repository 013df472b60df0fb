/*
 * Binds driver records to list rows showing the name, Bh value and contact phone. It reads
 * straight from the list passed to its constructor, so the caller's later changes appear after
 * notifyDataSetChanged. Rows reuse inflated views through a holder of the three text views kept in
 * each row's tag.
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
import com.eltetro.android.siji.model.DriverInformationModel;
import com.eltetro.android.siji.model.DriverReturnModel;

import java.util.ArrayList;

public class SOrderDriverListViewAdapter extends BaseAdapter{
	private ArrayList<DriverInformationModel> data = null;
	private LayoutInflater layoutInflater = null;
	
    /**
     * Stored as the row view's tag so a recycled row skips the three findViewById lookups.
     */
    public class ComponentViews {
    	private TextView NameTextView;
    	private TextView BhTextView;
    	private TextView TelTextView;
    	
		public TextView getNameTextView() {
			return NameTextView;
		}
		public void setNameTextView(TextView nameTextView) {
			NameTextView = nameTextView;
		}
		public TextView getBhTextView() {
			return BhTextView;
		}
		public void setBhTextView(TextView bhTextView) {
			BhTextView = bhTextView;
		}
		public TextView getTelTextView() {
			return TelTextView;
		}
		public void setTelTextView(TextView telTextView) {
			TelTextView = telTextView;
		}
    }
    
	/**
	 * Keeps the caller's list by reference; it must be non-null because getCount reads its size.
	 */
	public SOrderDriverListViewAdapter (Context context, ArrayList<DriverInformationModel> data) {
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public DriverInformationModel getItem(int position) {
		// Maps a one-based click position to a list index: position 1 returns the first record.
		return data.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public long getItemId (DriverReturnModel driverReturnModel) {
		// Returns the index found by equals, or -1 when the record is not in the list.
		return data.indexOf(driverReturnModel);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ComponentViews componentViews = null;
		// A null convertView means a new row: inflate it, look up the three views once and attach
		// the holder.
		if(convertView == null){
			componentViews = new ComponentViews();
			convertView = layoutInflater.inflate(R.layout.list_item_sorder_driver, null);
			componentViews.setNameTextView((TextView)convertView.findViewById(R.id.name));
			componentViews.setBhTextView((TextView)convertView.findViewById(R.id.bh));
			componentViews.setTelTextView((TextView)convertView.findViewById(R.id.tel));
			convertView.setTag(componentViews);
		}else{
			componentViews = (ComponentViews)convertView.getTag();
		}
		// Here the position is used directly as a zero-based list index.
		DriverInformationModel driverInformationModel = data.get(position);
		componentViews.getNameTextView().setText(driverInformationModel.getName());
		componentViews.getBhTextView().setText(driverInformationModel.getDriverBh());
		componentViews.getTelTextView().setText(driverInformationModel.getContactTel());
		
		return convertView;
	}
}
