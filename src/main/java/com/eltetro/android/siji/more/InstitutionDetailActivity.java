/*
 * Shows one institution entry. onBaseCreated reads the entry id from the intent, shows a progress
 * dialog and requests the detail from DriverLogic.GetInstitutionDetail. The listener closes the
 * dialog and, on success, shows the title and renders the content as HTML in the WebView. Failures
 * only show a toast, and the screen stays open.
 */
package com.eltetro.android.siji.more;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetro.android.siji.LayoutId;
import com.eltetro.android.siji.MyExBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.ViewReferenceId;
import com.eltetro.android.siji.business.DriverLogic;
import com.eltetro.android.siji.constants.IntentExtra;
import com.eltetro.android.siji.model.InstitutionModel;

/**
 * 规章制度详细信息显示列表
 */
@LayoutId(R.layout.activity_institution_detail)
@SuppressLint("SetJavaScriptEnabled")
public class InstitutionDetailActivity extends MyExBaseActivity {
	@ViewReferenceId(R.id.institution_title)
	private TextView tvInstitutionTitle = null;
	@ViewReferenceId(R.id.webview)
	private WebView wvContent = null;
	
	private ProgressDialog progressDialog = null;
	/**
	 * Read from the intent extra; if the extra is absent it is null and is passed to the request
	 * unchanged.
	 */
	private String institutionId = null;

	@Override
	protected void onBaseCreated(Bundle savedInstanceState) {		
		this.setBackButton();
		this.institutionId = this.getIntent().getStringExtra(IntentExtra.EXTRAKEY_INSTITUTION_ID);
		this.progressDialog = ProgressDialog.show(this, null, "正在获取详细内容...");
		DriverLogic.GetInstitutionDetail.request(this.institutionId, this.getInstitutionDetailListener);
		// Set before the request finishes, so the caller receives RESULT_OK whether the load
		// succeeds, fails or the user backs out.
		this.setResult(RESULT_OK);
	}
	
	/**
	 * 获取详细内容listener
	 */
	private DriverLogic.GetInstitutionDetail.Listener getInstitutionDetailListener = new DriverLogic.GetInstitutionDetail.Listener() {
		@Override
		public void onSuccess(InstitutionModel model) {
			InstitutionDetailActivity.this.progressDialog.dismiss();
			// A null model closes the dialog but leaves the title and WebView blank, with no
			// toast.
			if (null != model) {
				InstitutionDetailActivity.this.tvInstitutionTitle.setText(model.getInsTitle());
				
				// 将内容包装为完整HTML后以utf-8加载
				String  html = "<html><body>" + model.getInsContent() + "</body></html>";				
				// The content is inserted unescaped, so any markup it contains is rendered. The
				// null base URL and the null history URL give relative links no base to resolve
				// against.
				InstitutionDetailActivity.this.wvContent.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

				// WebView加载web资源
		        WebSettings webSettings = InstitutionDetailActivity.this.wvContent.getSettings();
		        webSettings.setJavaScriptEnabled(true);
		        
		        // 设置WebChromeClient
		        InstitutionDetailActivity.this.wvContent.setWebChromeClient(new WebChromeClient());
			}
		}

		@Override
		public void onSSOFailure() {
			InstitutionDetailActivity.this.progressDialog.dismiss();
			Toast.makeText(InstitutionDetailActivity.this.getInstanceActivity(), InstitutionDetailActivity.this.getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure() {
			InstitutionDetailActivity.this.progressDialog.dismiss();
			Toast.makeText(InstitutionDetailActivity.this.getInstanceActivity(), "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	};
}
