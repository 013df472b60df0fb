package com.eltetro.android.siji;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Phone calls after a confirming dialog.
 */
public class CallService {

	// 拨打客服中心电话
	public static void Call(Context context) {
		String tel = context.getString(R.string.service_call_no);
		Call(context, "是否拨打客服中心电话\n电话号码：" + tel, tel);
	}

	public static void Call(Context context, String tel) {
		Call(context, "是否拨打电话\n电话号码：" + tel, tel);
	}

	/**
	 * Asks first and places the call only on 确认. AlertDialog.Builder needs a context that can show
	 * a window, so pass an Activity rather than the application context.
	 */
	public static void Call(final Context context, String message, final String tel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ACTION_CALL dials at once without the dialer screen, so the CALL_PHONE
				// permission is needed.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
