package com.quicksdk.entity;

/**
 * Stand-in for the channel SDK's user entity: the user id and the login token of a signed-in user.
 */
public class UserInfo {
	private String uid;
	private String token;

	public String getUID() {
		return uid;
	}

	public void setUID(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
