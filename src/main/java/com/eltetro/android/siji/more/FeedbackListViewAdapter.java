/*
 * Binds a list of FeedbackModel records to list rows. getView inflates list_item_feedback only
 * when no recycled row is given, caches the row's four TextViews in a ComponentViews stored as the
 * row's tag, and on every call writes the record at that position into them. The adapter keeps the
 * caller's list itself, so the owner's later changes appear after notifyDataSetChanged.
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
import com.eltetro.android.siji.model.FeedbackModel;

import java.util.ArrayList;

/**
 * 意见反馈适配器
 */
public class FeedbackListViewAdapter extends BaseAdapter {
	// 意见反馈数据
	private ArrayList<FeedbackModel> data = null;
	private LayoutInflater layoutInflater = null;
	
	/**
	 * Constructor
	 * @param context Context
	 * @param data 意见反馈数据
	 */
	public FeedbackListViewAdapter(Context context, ArrayList<FeedbackModel> data){
		// The reference is stored, not copied; data must not be null, because getCount and getView
		// dereference it.
		this.data = data;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// An empty list yields zero rows and getView is never called.
		return this.data.size();
	}

	@Override
	public FeedbackModel getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids are not stable when the list changes order.
		return position;
	}
	
	public long getItemId(FeedbackModel model) {
		// indexOf uses FeedbackModel.equals: it returns the first match when there are duplicates
		// and -1 when the model is absent.
		return this.data.indexOf(model);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ComponentViews componentViews;
		// findViewById runs only for a newly inflated row; recycled rows reuse the cached holder
		// from their tag.
		if (null == convertView) {
			componentViews = new ComponentViews();
			convertView = layoutInflater.inflate(R.layout.list_item_feedback, null); // 加载意见反馈列表item

			// 关联列表组件
			componentViews.setCreateTime((TextView) convertView.findViewById(R.id.createtime));
			componentViews.setContent((TextView) convertView.findViewById(R.id.content));
			componentViews.setAuditTime((TextView) convertView.findViewById(R.id.audittime));
			componentViews.setRemark((TextView) convertView.findViewById(R.id.remark));
			
			convertView.setTag(componentViews);
		} else {
			componentViews = (ComponentViews)convertView.getTag();
		}

		// All four fields are set on each call, so a recycled row keeps no text from the record it
		// showed before.
		FeedbackModel record = this.data.get(position);
		componentViews.getAuditTime().setText(record.getAuditTime());
		componentViews.getContent().setText(record.getContent());
		componentViews.getCreateTime().setText(record.getCreateTime());
		componentViews.getRemark().setText(record.getRemark());
		
		return convertView;
	}
	
	/**
	 * 关联列表组件
	 */
	public class ComponentViews {
		private TextView CreateTime = null;
		private TextView Content = null;
		private TextView AuditTime = null;
		private TextView Remark = null;

		public TextView getCreateTime() {
			return CreateTime;
		}
		public void setCreateTime(TextView createTime) {
			CreateTime = createTime;
		}
		public TextView getContent() {
			return Content;
		}
		public void setContent(TextView content) {
			Content = content;
		}
		public TextView getAuditTime() {
			return AuditTime;
		}
		public void setAuditTime(TextView auditTime) {
			AuditTime = auditTime;
		}
		public TextView getRemark() {
			return Remark;
		}
		public void setRemark(TextView remark) {
			Remark = remark;
		}
	}
}
