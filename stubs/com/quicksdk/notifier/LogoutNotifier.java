package com.quicksdk.notifier;

/**
 * Stand-in for the channel SDK's LogoutNotifier, with the methods SGActivity implements.
 */
public interface LogoutNotifier {
	void onSuccess();

	void onFailed(String error, String msg);
}
