package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

/**
 * Stand-in for the channel SDK's LoginNotifier, with the methods SGActivity implements.
 */
public interface LoginNotifier {
	void onSuccess(UserInfo userInfo);

	void onFailed(String error, String msg);

	void onCancel();
}
