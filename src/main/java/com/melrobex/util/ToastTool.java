/*
 * Shows a short toast from any thread by posting it to the activity's UI thread.
 */
package com.melrobex.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * 
 * 提示信息工具
 *
 */
public class ToastTool {

	/**
	 * 在UI线程显示短时提示，SDK的回调可以在任何线程调用
	 * @param activity
	 * @param text 提示内容
	 */
	public static void show(final Activity activity, final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
