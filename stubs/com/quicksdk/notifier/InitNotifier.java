package com.quicksdk.notifier;

/**
 * Stand-in for the channel SDK's InitNotifier, with the methods SGActivity implements.
 */
public interface InitNotifier {
	void onSuccess();

	void onFailed(String error, String msg);
}
