/*
 * Binds a list of NoticeModel objects to rows showing title, push time and a read or unread badge.
 * The list is held by reference, so the owning activity edits it and calls notifyDataSetChanged to
 * redraw. ComponentViews caches each row's three TextViews on the row's tag, so recycled rows skip
 * the findViewById lookups.
 */
package com.eltetro.android.siji.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltetro.android.siji.R;
import com.eltetro.android.siji.UILApplication;
import com.eltetro.android.siji.model.NoticeModel;

import java.util.ArrayList;

public class NoticeListViewAdapter extends BaseAdapter {
	/**
	 * The same list object the caller passed in, not a copy.
	 */
	private ArrayList<NoticeModel> data = null;
	private LayoutInflater layoutInflater = null;

	public NoticeListViewAdapter(final Context context, final ArrayList<NoticeModel> noticeModelList) {
		data = noticeModelList;

		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public NoticeModel getItem(int position) {
		// Maps position 1 to the first notice; NoticeActivity feeds in the list click position
		// directly, while getView indexes from 0.
		return data.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public long getItemId(NoticeModel item) {
		// The item's index in the list, or -1 when it is absent, as indexOf returns.
		return data.indexOf(item);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ComponentViews componentViews;

		// A null convertView means a fresh row, so it is inflated and its views are stored in the
		// tag; otherwise the holder already stored is reused.
		if (convertView == null) {
			componentViews = new ComponentViews();
			convertView = layoutInflater.inflate(R.layout.list_item_notice, null);
			componentViews.setNoticeTitleTextView((TextView) convertView.findViewById(R.id.notice_title));
			componentViews.setDateTextView((TextView) convertView.findViewById(R.id.date));
			componentViews.setReadStatusTextView((TextView) convertView.findViewById(R.id.read));
			convertView.setTag(componentViews);
		} else {
			componentViews = (ComponentViews) convertView.getTag();
		}

		NoticeModel noticeModel = data.get(position);

		componentViews.getNoticeTitleTextView().setText(noticeModel.getTitle());
		componentViews.getDateTextView().setText(noticeModel.getPushTime());

		TextView readStatusTextView = componentViews.getReadStatusTextView();

		// Only the exact string "0" counts as unread; any other count, e.g. "1" after
		// NoticeActivity bumps it on a tap, shows the gray read badge.
		if (noticeModel.getReadCount().equals("0")) {
			readStatusTextView.setText("未读");
			readStatusTextView.setBackgroundResource(R.drawable.stroke_notice_unread);
			readStatusTextView.setTextColor(UILApplication.getAppContext().getResources().getColor(R.color.white));
		} else {
			readStatusTextView.setText("已读");
			readStatusTextView.setBackgroundResource(R.drawable.stroke_notice_read);
			readStatusTextView.setTextColor(UILApplication.getAppContext().getResources().getColor(R.color.grayLv3));
		}

		return convertView;
	}

	/**
	 * Row view holder, kept as the row view's tag.
	 */
	public class ComponentViews {
		private TextView NoticeTitleTextView;
		private TextView DateTextView;
		private TextView ReadStatusTextView;

		public TextView getNoticeTitleTextView() {
			return NoticeTitleTextView;
		}

		public void setNoticeTitleTextView(TextView noticeTitleTextView) {
			NoticeTitleTextView = noticeTitleTextView;
		}

		public TextView getDateTextView() {
			return DateTextView;
		}

		public void setDateTextView(TextView dateTextView) {
			DateTextView = dateTextView;
		}

		public TextView getReadStatusTextView() {
			return ReadStatusTextView;
		}

		public void setReadStatusTextView(TextView readStatusTextView) {
			ReadStatusTextView = readStatusTextView;
		}
	}
}
