package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

/**
 * Stand-in for the channel SDK's SwitchAccountNotifier, with the methods SGActivity implements.
 */
public interface SwitchAccountNotifier {
	void onSuccess(UserInfo userInfo);

	void onFailed(String error, String msg);

	void onCancel();
}
