package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/**
 * Stand-in for the channel SDK's billing service, which is not rebuilt here. It keeps what pay was
 * handed and answers unpaid, with a failure, unless a test's own call has set {@link #paid}.
 */
public class Payment {
	private static final Payment instance = new Payment();
	/**
	 * Set only by a test's own call: pay then answers success.
	 */
	public boolean paid;
	/**
	 * What the last pay was handed.
	 */
	public OrderInfo order;
	public GameRoleInfo roleInfo;
	private int orders;

	public static Payment getInstance() {
		return instance;
	}

	public void pay(Activity activity, OrderInfo order, GameRoleInfo roleInfo) {
		this.order = order;
		this.roleInfo = roleInfo;
		String cpOrderID = (String) order.get("cpOrderID");
		if (paid) {
			QuickSDK.getInstance().payNotifier.onSuccess("SDK" + (++orders), cpOrderID, (String) order.get("extrasParams"));
		} else {
			QuickSDK.getInstance().payNotifier.onFailed(cpOrderID, "UNPAID", "the order was not paid");
		}
	}
}
