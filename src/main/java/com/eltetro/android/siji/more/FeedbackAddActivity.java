/*
 * Lets the user send feedback. onCreate inflates the layout, wires the two text fields and the
 * submit button, and then prefills the contact field from the device's line number. One shared
 * TextWatcher enables submitting only while both fields hold text. A click shows a progress dialog
 * and passes both texts to FeedbackLogic.PublishFeedback. Every listener callback closes that
 * dialog, and only success sets RESULT_OK and finishes the screen.
 */
package com.eltetro.android.siji.more;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.business.FeedbackLogic;

/**
 * 发布投诉
 */
public class FeedbackAddActivity extends MyBaseActivity {
	/**
	 * Created by the submit click and dismissed by each publish callback, so the callbacks rely on
	 * a click having come first.
	 */
	private ProgressDialog progressDialog = null;

	private EditText contactEditText = null;
	private EditText feedbackEdtiText = null;
	private Button submitButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_add);
		setBackButton();
		// Must run before the prefill below, which writes into contactEditText; that write also
		// fires the TextWatcher.
		this.setReferenceViews();

		TelephonyManager phoneMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can return null, for example with no SIM; the field is then left as the
		// layout defines it.
		String lineNumber = phoneMgr.getLine1Number();
		if (lineNumber != null) {
			// replace removes every "+86" occurrence, not only a leading one.
			this.contactEditText.setText(lineNumber.replace("+86", ""));
		}
	}

	/**
	 * 设置引用组件
	 */
	private void setReferenceViews(){
		this.submitButton = (Button)this.findViewById(R.id.submit);

		this.contactEditText = (EditText)this.findViewById(R.id.contact);
		this.feedbackEdtiText = (EditText)this.findViewById(R.id.feedback);

		// The same watcher is attached to both fields, so an edit to either one re-checks both.
		this.contactEditText.addTextChangedListener(this.textChangedListener);
		this.feedbackEdtiText.addTextChangedListener(this.textChangedListener);

		this.submitButton.setOnClickListener(this.submitClickListener);
	}
	
	/**
	 * 文本框状态改变侦听器
	 */
	private TextWatcher textChangedListener = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads both fields rather than s, because s is only the field that changed. For
			// example, contact "a" with empty feedback leaves the button disabled.
			String contact = FeedbackAddActivity.this.contactEditText.getText().toString();
			String feedback = FeedbackAddActivity.this.feedbackEdtiText.getText().toString();
			FeedbackAddActivity.this.submitButton.setEnabled(! contact.isEmpty() && ! feedback.isEmpty()); // 号码与反馈内容皆为不空，提交按钮才允许被点击
		}
	};
	
	/**
	 * 提交反馈信息button点击侦听器
	 */
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FeedbackAddActivity.this.progressDialog = ProgressDialog.show(FeedbackAddActivity.this, null, "正在发布反馈中...");
			FeedbackLogic.PublishFeedback.request(
					FeedbackAddActivity.this.contactEditText.getText().toString(), 
					FeedbackAddActivity.this.feedbackEdtiText.getText().toString(), 
					FeedbackAddActivity.this.publishFeedbackListener);
		}
	};
	
	/**
	 * 发布反馈侦听器
	 */
	private FeedbackLogic.PublishFeedback.Listener publishFeedbackListener = new FeedbackLogic.PublishFeedback.Listener(){
		@Override
		public void onSuccess() {
			// Each of the three callbacks dismisses the dialog, so the screen is never left
			// blocked whatever the outcome.
			FeedbackAddActivity.this.progressDialog.dismiss();
			Toast.makeText(FeedbackAddActivity.this, "发布反馈信息成功", Toast.LENGTH_SHORT).show();
			// RESULT_OK tells the caller that feedback was published; on failure the screen stays
			// open with the text kept, so the user can resubmit.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onSSOFailure() {
			FeedbackAddActivity.this.progressDialog.dismiss();
			Toast.makeText(FeedbackAddActivity.this, FeedbackAddActivity.this.getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure() {
			FeedbackAddActivity.this.progressDialog.dismiss();
			Toast.makeText(FeedbackAddActivity.this, "发布反馈信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		
	};
}
