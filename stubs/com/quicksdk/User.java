package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

/**
 * Stand-in for the channel SDK's sign-in service, which is not rebuilt here. Login answers with the
 * user a caller signed in on it, and cancels when there is none; it keeps the role data it is given.
 */
public class User {
	private static final User instance = new User();
	/**
	 * The user signed in on the SDK, set by a caller as the player would in the SDK's own screen.
	 */
	public UserInfo signedIn;
	/**
	 * The last role data handed to setGameRoleInfo, and whether it created the role.
	 */
	public GameRoleInfo roleInfo;
	public boolean roleCreated;

	public static User getInstance() {
		return instance;
	}

	public void login(Activity activity) {
		if (signedIn == null) {
			QuickSDK.getInstance().loginNotifier.onCancel();
		} else {
			QuickSDK.getInstance().loginNotifier.onSuccess(signedIn);
		}
	}

	public void logout(Activity activity) {
		signedIn = null;
		QuickSDK.getInstance().logoutNotifier.onSuccess();
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
		this.roleInfo = roleInfo;
		this.roleCreated = isCreate;
	}

	/**
	 * The player switches to another account in the SDK's own screen; called by a caller only.
	 */
	public void switchAccount(UserInfo user) {
		signedIn = user;
		QuickSDK.getInstance().switchAccountNotifier.onSuccess(user);
	}
}
