package com.quicksdk.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the channel SDK's order entity. It keeps each value it
 * is given, so a caller can read what the SDK was handed.
 */
public class OrderInfo {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	/**
	 * The value given to a setter, by the setter's name without "set", such as "cpOrderID".
	 */
	public Object get(String name) {
		return values.get(name);
	}

	@Override
	public String toString() {
		return values.toString();
	}

	public void setCpOrderID(String cpOrderID) {
		values.put("cpOrderID", cpOrderID);
	}

	public void setGoodsName(String goodsName) {
		values.put("goodsName", goodsName);
	}

	public void setCount(int count) {
		values.put("count", count);
	}

	public void setAmount(double amount) {
		values.put("amount", amount);
	}

	public void setGoodsID(String goodsID) {
		values.put("goodsID", goodsID);
	}

	public void setGoodsDesc(String goodsDesc) {
		values.put("goodsDesc", goodsDesc);
	}

	public void setExtrasParams(String extrasParams) {
		values.put("extrasParams", extrasParams);
	}
}
