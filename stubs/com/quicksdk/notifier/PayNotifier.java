package com.quicksdk.notifier;

/**
 * Stand-in for the channel SDK's PayNotifier, with the methods SGActivity implements.
 */
public interface PayNotifier {
	void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

	void onFailed(String cpOrderID, String error, String msg);

	void onCancel(String cpOrderID);
}
