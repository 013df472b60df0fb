/*
 * Shows the title and remark of the notice that NoticeActivity passes under
 * EXTRAKEY_NOTICE_DETAIL, and reports the notice as read through DriverLogic.UpdateNoticeRead.
 */
package com.eltetro.android.siji.more;

import android.os.Bundle;
import android.widget.TextView;

import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.business.DriverLogic;
import com.eltetro.android.siji.constants.IntentExtra;
import com.eltetro.android.siji.model.NoticeModel;

public class NoticeDetailActivity extends MyBaseActivity {

	private TextView titleTextView = null;
	private TextView contentTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);

		setBackButton();

		setReferenceViews();
		setNotice();
	}

	private void setReferenceViews() {
		titleTextView = (TextView) findViewById(R.id.notice_title);
		contentTextView = (TextView) findViewById(R.id.content);
	}

	private void setNotice() {
		// The extra must be present; NoticeActivity puts the tapped NoticeModel here before it
		// starts this screen.
		NoticeModel noticeModel = (NoticeModel) getIntent().getParcelableExtra(IntentExtra.EXTRAKEY_NOTICE_DETAIL);

		titleTextView.setText(noticeModel.getTitle());
		contentTextView.setText(noticeModel.getRemark());

		// The read report is fire-and-forget: the listener ignores every outcome and the notice is
		// shown either way.
		DriverLogic.UpdateNoticeRead.request(noticeModel.getId(), new DriverLogic.UpdateNoticeRead.Listener() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onSSOFailure() {

			}

			@Override
			public void onFailure() {

			}
		});
	}
}
