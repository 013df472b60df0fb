package com.eltetro.android.siji;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class MyBaseActivity extends Activity {
	Activity me = null;
	
	protected ImageView backImageView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous click listener can finish this activity.
		me = this;
		// Every subclass registers itself on creation and leaves the list when destroyed; the
		// manager finishes those still listed in bulk.
		MyActivityManager.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyActivityManager.getInstance().removeActivity(this);
	}
	
	//初始化返回键
	protected void setBackButton(){
		backImageView = (ImageView) findViewById(R.id.img_back);
		// Layouts without img_back are allowed; no listener is attached then.
		if (backImageView != null) {
			backImageView.setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						me.finish();
					}
			});
		}
	}
}
