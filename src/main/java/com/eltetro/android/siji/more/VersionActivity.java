/*
 * Shows the installed version name beside the latest one from VersionLogic.GetVersion, with that
 * version's update log. The download button opens the version's URL with ACTION_VIEW. It is
 * enabled only when the latest version text is non-empty and differs from the installed one.
 */
package com.eltetro.android.siji.more;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.business.VersionLogic;
import com.eltetro.android.siji.model.VersionModel;

public class VersionActivity extends MyBaseActivity {

	private TextView curVersionTextView = null;
	private TextView newVersionTextView = null;
	private TextView updatelogTextView = null;
	private Button downloadButton = null;

	/**
	 * Set only by a successful version response; the download listener reads its URL.
	 */
	private VersionModel mVersionModel = null;

	private View.OnClickListener downloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(mVersionModel.getUrl());
			intent.setData(content_url);
			VersionActivity.this.startActivity(intent);
		}
	};

	private VersionLogic.GetVersion.Listener getVersionListener = new VersionLogic.GetVersion.Listener() {

		@Override
		public void onSuccess(VersionModel versionModel) {

			// A null response leaves the screen and the button as they were.
			if (versionModel == null) {
				return;
			}

			mVersionModel = versionModel;

			// Refreshes the installed version text so the comparison below uses a current value.
			setCurrentVersion();
			newVersionTextView.setText(versionModel.getVersion());
			updatelogTextView.setText(versionModel.getMessage());

			// e.g. installed "1.2" with latest "1.2" disables download, latest "1.3" enables it,
			// and an empty latest disables it.
			if (curVersionTextView.getText().equals(newVersionTextView.getText())) {
				downloadButton.setEnabled(false);
			} else {
				if (newVersionTextView.getText().toString().isEmpty()) {
					downloadButton.setEnabled(false);
				} else {
					downloadButton.setEnabled(true);
				}
			}
		}

		@Override
		public void onFailure() {
			// Failure disables download because there is no URL to open.
			downloadButton.setEnabled(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);

		setBackButton();

		setReferenceViews();
		setCurrentVersion();

		// Sent after the views are wired so the listener has views to fill.
		VersionLogic.GetVersion.request(getVersionListener);
	}

	private void setReferenceViews() {
		curVersionTextView = (TextView) findViewById(R.id.cur_version);
		newVersionTextView = (TextView) findViewById(R.id.new_version);
		updatelogTextView = (TextView) findViewById(R.id.updatelog);
		downloadButton = (Button) findViewById(R.id.download);
		downloadButton.setOnClickListener(downloadClickListener);
	}

	/**
	 * Reads versionName for the package named here; if that package is not found, the stack trace
	 * is printed and the label keeps its text.
	 */
	private void setCurrentVersion() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo("com.eltetro.android.siji", 0);
			curVersionTextView.setText(packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
