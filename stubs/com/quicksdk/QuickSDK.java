package com.quicksdk;

import android.app.Activity;

import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

/**
 * Stand-in for the channel SDK's notifier registry (sign-in and billing services are not rebuilt
 * here). Sdk, User and Payment answer through the notifiers set on it.
 */
public class QuickSDK {
	private static final QuickSDK instance = new QuickSDK();
	InitNotifier initNotifier;
	LoginNotifier loginNotifier;
	SwitchAccountNotifier switchAccountNotifier;
	LogoutNotifier logoutNotifier;
	ExitNotifier exitNotifier;
	PayNotifier payNotifier;

	public static QuickSDK getInstance() {
		return instance;
	}

	public void setInitNotifier(InitNotifier notifier) {
		initNotifier = notifier;
	}

	public void setLoginNotifier(LoginNotifier notifier) {
		loginNotifier = notifier;
	}

	public void setSwitchAccountNotifier(SwitchAccountNotifier notifier) {
		switchAccountNotifier = notifier;
	}

	public void setLogoutNotifier(LogoutNotifier notifier) {
		logoutNotifier = notifier;
	}

	public void setExitNotifier(ExitNotifier notifier) {
		exitNotifier = notifier;
	}

	public void setPayNotifier(PayNotifier notifier) {
		payNotifier = notifier;
	}

	/**
	 * The login notifier, for a caller that plays a failed login.
	 */
	public LoginNotifier getLoginNotifier() {
		return loginNotifier;
	}

	/**
	 * The pay notifier, for a caller that plays a failure or a cancel of its own.
	 */
	public PayNotifier getPayNotifier() {
		return payNotifier;
	}

	/**
	 * The SDK's exit dialog; the player confirms it.
	 */
	public void exit(Activity activity) {
		exitNotifier.onSuccess();
	}
}
