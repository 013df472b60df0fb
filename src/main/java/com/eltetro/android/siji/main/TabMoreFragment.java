/*
 * Builds the "more" tab, whose rows each open a screen, place a call, or log out through the
 * hosting MainActivity, and shows the unread notice count beside the notice row. onCreateView
 * binds the views and attaches the row listeners before it starts the asynchronous unread-count
 * request, so the reply always finds the label already set. The reply fills that label. A later OK
 * result from the notice screen, routed through onActivityResult, rewrites it. The progressDialog
 * field is shared by onCreateView, the request listener and onDestroy.
 */
package com.eltetro.android.siji.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetro.android.siji.CallService;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.UILApplication;
import com.eltetro.android.siji.business.DriverLogic;
import com.eltetro.android.siji.constants.IntentExtra;
import com.eltetro.android.siji.more.ChgPasswordActivity;
import com.eltetro.android.siji.more.ClientActivity;
import com.eltetro.android.siji.more.FeedbackActivity;
import com.eltetro.android.siji.more.InstitutionListActivity;
import com.eltetro.android.siji.more.NoticeActivity;
import com.eltetro.android.siji.more.SettingActivity;
import com.eltetro.android.siji.more.VersionActivity;

/**
 * 更多
 * 
 */
public class TabMoreFragment extends Fragment {

	/**
	 * Opened in onCreateView and dismissed by whichever comes first: one of the request listener's
	 * callbacks, or onDestroy.
	 */
	private ProgressDialog progressDialog = null;
	
	private View noticeView = null;
	private View institutionView = null;
	private View settingView = null;
	private View callView = null;
	private View chkversionView = null;
	private View chgpwdView = null;
	private View feedbackView = null;
	private View logoutView = null;
	private View clientView = null;
	/**
	 * Unread-count label, written by the request's onSuccess and by onActivityResult.
	 */
	private TextView noticeInfoTextView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_tab_more, null);
		setReferenceViews(view);
		// The dialog opens before the unread-count request; each listener callback dismisses it,
		// and so does onDestroy when the tab goes first.
		progressDialog = ProgressDialog.show(getActivity(), null, "正在加载...");
		DriverLogic.GetNoticeUnreadCount.request(getNoticeUnreadCountListener);
		return view;
	}
	
	/**
	 * Each id must exist in fragment_tab_more, or the setOnClickListener call on the missing row
	 * throws a NullPointerException.
	 */
	private void setReferenceViews(View view){
		noticeView = view.findViewById(R.id.noticeview);
		institutionView = view.findViewById(R.id.institutionview);
		settingView = view.findViewById(R.id.settingview);
		callView = view.findViewById(R.id.callview);
		chkversionView = view.findViewById(R.id.chkversionview);
		chgpwdView = view.findViewById(R.id.chgpwdview);
		feedbackView = view.findViewById(R.id.feedbackview);
		logoutView = view.findViewById(R.id.logoutview);
		clientView = view.findViewById(R.id.clientview);
		noticeInfoTextView = (TextView) view.findViewById(R.id.noticeinfo);
		
		noticeView.setOnClickListener(noticeViewClickListener);
		institutionView.setOnClickListener(institutionViewClickListener);
		settingView.setOnClickListener(settingViewClickListener);
		callView.setOnClickListener(callViewClickListener);
		chkversionView.setOnClickListener(chkversionViewClickListener);
		chgpwdView.setOnClickListener(chgpwdViewClickListener);
		feedbackView.setOnClickListener(feedbackViewClickListener);
		logoutView.setOnClickListener(logoutViewClickListener);
		clientView.setOnClickListener(clientViewClickListener);
	}
	
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Results other than RESULT_OK leave the label as it was.
        if (Activity.RESULT_OK == resultCode) {  
            switch (requestCode) {
            	case IntentExtra.REQUESTCODE_NOTICE:// 通知   
                	String noticeCount = data.getStringExtra(IntentExtra.EXTRAKEY_NOTICE_COUNT);
            		// For example, "3" shows "3 封未读", while null or "0" clears the label. This
            		// differs from onSuccess, which leaves the label alone on "0".
            		if(null != noticeCount && !noticeCount.equals("0")){
            			noticeInfoTextView.setText(noticeCount + " 封未读");
            		} else {
            			noticeInfoTextView.setText("");
            		}
                    break;
            }
        }
    }
    
    private View.OnClickListener noticeViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	Intent intent = new Intent(getActivity(), NoticeActivity.class);
    		// The request code routes the notice screen's result back to onActivityResult so the
    		// unread label can be refreshed.
    		startActivityForResult(intent, IntentExtra.REQUESTCODE_NOTICE);
        }
    };
    
    private View.OnClickListener institutionViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	Intent intent = new Intent(getActivity(), InstitutionListActivity.class);
    		startActivity(intent);
        }
    };
    
    private View.OnClickListener settingViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener callViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Calls the one-argument CallService.Call, so this row passes no phone number.
			CallService.Call(getActivity());
		}
	};
    
	private View.OnClickListener chkversionViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), VersionActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener chgpwdViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), ChgPasswordActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener feedbackViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener clientViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), ClientActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener logoutViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cast ties this row to a MainActivity host; any other host activity throws a
			// ClassCastException here.
			MainActivity activity = (MainActivity)getActivity();
			activity.logout();
		}
	};
	
	/**
	 * Every callback dismisses the dialog first, so it closes on success and on both kinds of
	 * failure.
	 */
	private DriverLogic.GetNoticeUnreadCount.Listener getNoticeUnreadCountListener = new DriverLogic.GetNoticeUnreadCount.Listener() {
		@Override
		public void onFailure() {
			progressDialog.dismiss();
			
			// The application context, since the fragment may be detached before the request finished.
			Toast.makeText(UILApplication.getAppContext(), "获取信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onSSOFailure() {
			progressDialog.dismiss();
			
			// The message comes from a string resource and is read through the application
			// context, as in onFailure.
			Toast.makeText(UILApplication.getAppContext(), UILApplication.getAppContext().getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onSuccess(String unreadCount) {
			progressDialog.dismiss();
			
			// A null or "0" count sets no text, so the label keeps the text it already shows.
			if(null != unreadCount && !unreadCount.equals("0")){
				noticeInfoTextView.setText(unreadCount + " 封未读");				
			}
		}
	};
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Covers the case where the tab is destroyed before the unread-count request answers,
        // which would otherwise leave its dialog open.
        progressDialog.dismiss();
    }
	
	/**
	 * Only calls the superclass.
	 */
	@Override  
    public void onResume() {
        super.onResume();
    }
	
	/**
	 * Only calls the superclass.
	 */
	@Override
	public void onPause() {
	    super.onPause();
	}
}
