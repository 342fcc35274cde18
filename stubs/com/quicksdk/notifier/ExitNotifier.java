package com.quicksdk.notifier;

/**
 * Stand-in for the channel SDK's ExitNotifier, with the methods SGActivity implements.
 */
public interface ExitNotifier {
	void onSuccess();

	void onFailed(String error, String msg);
}
