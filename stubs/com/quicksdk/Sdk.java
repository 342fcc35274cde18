package com.quicksdk;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the channel SDK's entry point (sign-in and billing services are not rebuilt here).
 * It keeps the life-cycle calls it receives, in order, and answers init through the InitNotifier.
 */
public class Sdk {
	private static final Sdk instance = new Sdk();
	/**
	 * The calls received, such as "onCreate" or "onActivityResult 1000".
	 */
	public final List<String> calls = new ArrayList<String>();
	/**
	 * When a caller sets it, init fails with this error; otherwise init succeeds.
	 */
	public String initError;

	public static Sdk getInstance() {
		return instance;
	}

	public void init(Activity activity, String productCode, String productKey) {
		calls.add("init");
		if (initError == null) {
			QuickSDK.getInstance().initNotifier.onSuccess();
		} else {
			QuickSDK.getInstance().initNotifier.onFailed(initError, "init failed");
		}
	}

	public void onCreate(Activity activity) {
		calls.add("onCreate");
	}

	public void onStart(Activity activity) {
		calls.add("onStart");
	}

	public void onRestart(Activity activity) {
		calls.add("onRestart");
	}

	public void onResume(Activity activity) {
		calls.add("onResume");
	}

	public void onPause(Activity activity) {
		calls.add("onPause");
	}

	public void onStop(Activity activity) {
		calls.add("onStop");
	}

	public void onDestroy(Activity activity) {
		calls.add("onDestroy");
	}

	public void onNewIntent(Intent intent) {
		calls.add("onNewIntent");
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		calls.add("onActivityResult " + requestCode);
	}
}
