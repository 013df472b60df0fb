/*
 * Adapts a list of offered orders in which each row counts down from 60 seconds. A Handler-posted
 * runnable ticks about once per second: it recomputes each row's remaining seconds from its timer,
 * drops expired rows from both this list and the session's sent-order list at the same index, and
 * refreshes the view. It keeps ticking while rows remain, and once the list is empty it stops and
 * notifies the NoDataListener. addItem restarts the ticks when the list goes from empty to one
 * row. A tap on a row's submit button reports that row's model and position.
 */
package com.eltetro.android.siji.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.eltetro.android.siji.DateTimeUtility;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.model.OrderListModel;

import java.util.ArrayList;
import java.util.Date;

public class OrderListViewAdapter extends BaseAdapter {
	/**
	 * Replaced in the constructor by the caller's list, which the adapter then uses and changes
	 * directly.
	 */
	private ArrayList<OrderListModel> data = new ArrayList<OrderListModel>();
	private Handler handler = null;
	private LayoutInflater layoutInflater = null;
	private SubmitOnClickListener listener = null;
	private NoDataListener noDataListener = null;
	
	/**
	 * One countdown tick; it assumes each row's position matches the same position in
	 * SessionShip's sent-order list.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Date now = DateTimeUtility.now();
			for (int intCount = 0;intCount < data.size();intCount++) {
				Date timer = data.get(intCount).getTimer();
				// Whole seconds since the row's timer: 15 s ago gives 15 and 45 seconds left; 59.9
				// s gives 59 and 1 left; 60 s removes the row.
				Long timeDiff = (now.getTime() - timer.getTime()) / 1000;
				if (timeDiff > 59) {
					try {
						// Any exception from the session list is ignored so the tick still updates
						// the remaining rows.
						SessionShip.getSendedOrderList().remove(intCount);
					} catch (Exception e) {}
					data.remove(intCount);
					// Steps back so the row that shifted into this index is not skipped.
					intCount--;
				} else {
					data.get(intCount).setSeconds(60 - timeDiff.intValue());
				}
			}
			notifyDataSetChanged();
			// The next tick is posted only while rows remain; otherwise the loop ends until
			// addItem restarts it.
			if (data.size() > 0) {
				handler.postDelayed(runnable, 1000);
			} else if (noDataListener != null) {
				noDataListener.NoData();
			}
		}
	};
	
	public OrderListViewAdapter(Context context, ArrayList<OrderListModel> data) {
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
		handler =  new Handler();
		// The first tick runs 100 ms after construction.
		handler.postDelayed(runnable, 100);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public OrderListModel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public long getItemId(OrderListModel model) {
		return data.indexOf(model);
	}
	
	/**
	 * Newest order goes first; there is no notify here, so the next tick updates the view. The
	 * tick is restarted only when this is the sole row, because the loop stopped once the list
	 * emptied.
	 */
	public void addItem(OrderListModel item) {
		data.add(0, item);
		if (1 == data.size()) {
			handler.postDelayed(runnable, 1000);
		}
	}
	
	/**
	 * Drops the same position from the session's sent-order list and from this list, keeping their
	 * indexes aligned.
	 */
	public void removeItem (int position){
		SessionShip.getSendedOrderList().remove(position);
		data.remove(position);
		notifyDataSetChanged();
	}
	
	public void setSubmitOnClickListener(SubmitOnClickListener listener) {
		this.listener = listener;
	}

	public void setNoDataListener(NoDataListener listener) {
		this.noDataListener = listener;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ComponentViews componentViews = null;

		if (convertView == null) {
			componentViews = new ComponentViews();
			convertView = layoutInflater.inflate(R.layout.list_item_order, null);
			componentViews.setAddressTextView((TextView) convertView.findViewById(R.id.address));
			componentViews.setTimingTextView((TextView) convertView.findViewById(R.id.timing));
			componentViews.setSubmitButton((Button) convertView.findViewById(R.id.submit));
			
			convertView.setTag(componentViews);
		} else {
			componentViews = (ComponentViews) convertView.getTag();
		}

		OrderListModel model = data.get(position);
		componentViews.getAddressTextView().setText(model.getAddress());
		// A row with 0 or fewer seconds leaves the timing text as it was.
		if (model.getSeconds() > 0) {
			componentViews.getTimingTextView().setText(String.valueOf(model.getSeconds()));
		}
		// The row position is stored on the button so the one shared click listener can tell which
		// row was tapped.
		componentViews.getSubmitButton().setTag(position);
		componentViews.getSubmitButton().setOnClickListener(submitClickListener);
		return convertView;
	}

	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				int position = Integer.valueOf(v.getTag().toString());
				listener.OnClick(data.get(position), position);
			}
		}
	};
 
	public interface SubmitOnClickListener {
		public void OnClick(OrderListModel model, int position);
	}

	public interface NoDataListener {
		public void NoData();
	}
	
	/**
	 * View holder kept in each row view's tag so recycled rows skip the findViewById lookups.
	 */
	public class ComponentViews {
		private TextView addressTextView;
		private TextView timingTextView;
		private Button submitButton;

		public TextView getAddressTextView() {
			return addressTextView;
		}

		public void setAddressTextView(TextView addressTextView) {
			this.addressTextView = addressTextView;
		}

		public TextView getTimingTextView() {
			return timingTextView;
		}

		public void setTimingTextView(TextView timingTextView) {
			this.timingTextView = timingTextView;
		}

		public Button getSubmitButton() {
			return submitButton;
		}

		public void setSubmitButton(Button submitButton) {
			this.submitButton = submitButton;
		}
	}
}
