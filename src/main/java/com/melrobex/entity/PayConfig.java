/*
 * Data holder that Gson fills from a JSON purchase config. It has getters only, and any key
 * missing from the JSON leaves its field at 0 or null.
 */
package com.melrobex.entity;

/**
 * 
 * 充值商品配置，由Lua传来的JSON经Gson生成，
 * 比如{"configId":3,"configType":3,"describe":"60钻石","needGold":60,"needRMB":6}
 *
 */
public class PayConfig {
	private int configId;
	/**
	 * 1 月卡，2 至尊卡，3 钻石
	 */
	private int configType;
	private String describe;
	/**
	 * 钻石数量
	 */
	private int needGold;
	/**
	 * 价格（元）
	 */
	private double needRMB;

	public int getConfigId() {
		return configId;
	}

	public int getConfigType() {
		return configType;
	}

	public String getDescribe() {
		return describe;
	}

	public int getNeedGold() {
		return needGold;
	}

	public double getNeedRMB() {
		return needRMB;
	}
}
