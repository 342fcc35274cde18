/*
 * Keeps device and app details in one shared instance that is created when the class loads and
 * reached through getInstance. initGameInfo fills that instance from a Context. It reads the
 * storage path, free space, MAC address, manifest channel, version, app label, device ID and
 * Android ID, then returns the instance for later reads, such as the JSON built in
 * SGActivity.getGameInfo. Most string fields start as empty strings, while androidId and model
 * stay null and freeSpaceOnSd stays 0 until initGameInfo runs.
 */
package com.melrobex.entity;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.melrobex.util.SystemTool;

import java.io.Serializable;

/**
 * 
 * 与游戏相关的信息，比如游戏SD卡路径
 *
 */

public class GameInfo implements Serializable {
	private static final long serialVersionUID = 4780851353633494437L;

	/**
	 * Created eagerly at class load. Together with the private constructor, this makes it the only
	 * instance, so every reader sees what initGameInfo stored.
	 */
	private static GameInfo gameInfo = new GameInfo();
	private String macAddr = "";
	private String versionCode = "";
	private String versionName = "";
	/**
	 * Unlike the other string fields, these two have no initial value, so they read as null until
	 * initGameInfo sets them.
	 */
	private String androidId;
	private String model;
	private String uid = "";
	private String token = "";
	private String channel = "";
	private String iMEI = "";
	private String gameName = "";
	private String gameExternalStorageDirectory = "";
	private String packagePath = "";
	/**
	 * Captured once during initGameInfo; nothing in this class refreshes it afterwards.
	 */
	private long freeSpaceOnSd;
	
	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	private GameInfo() {}
	
	public String getPackagePath() {
		return packagePath;
	}

	public void setPackagePath(String packagePath) {
		this.packagePath = packagePath;
	}
	
	/**
	 * 获取游戏sd路径
	 * @return
	 */
	public String getGameExternalStorageDirectory() {
		return gameExternalStorageDirectory;
	}

	/**
	 * 保存游戏sd路径
	 * @param gameExternalStorageDirectory
	 */
	public void setGameExternalStorageDirectory(String gameExternalStorageDirectory) {
		this.gameExternalStorageDirectory = gameExternalStorageDirectory;
	}

	/**
	 * 获取SDcard剩余空间大小
	 * @return
	 */
	public long getFreeSpaceOnSd() {
		return freeSpaceOnSd;
	}

	/**
	 * 保存SDcard剩余空间大小
	 * @param freeSpaceOnSd
	 */
	public void setFreeSpaceOnSd(long freeSpaceOnSd) {
		this.freeSpaceOnSd = freeSpaceOnSd;
	}

	/**
	 * 获取游戏名字
	 * @return
	 */
	public String getGameName() {
		return gameName;
	}

	/**
	 * 保存游戏名字
	 * @param gameName
	 */
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	/**
	 * 获取保存的手机IMEI值
	 * @return
	 */
	public String getIMEI() {
		return iMEI;
	}

	/**
	 * 保存手机IMEI值
	 * @param iMEI
	 */
	public void setIMEI(String iMEI) {
		this.iMEI = iMEI;
	}

	/**
	 * 获取游戏UID值
	 * @return
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * 保存游戏UID值
	 * @param uid
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * 获取保存的游戏登录token值
	 * @return
	 */
	public String getToken() {
		return token;
	}

	/**
	 * 保存游戏登录token值
	 * @param token
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * 获取手机MAC地址
	 * @return
	 */
	public String getMacAddr() {
		return macAddr;
	}

	/**
	 * 保存手机MAC地址
	 * @param macAddr
	 */
	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	/**
	 * 获取游戏当前版本号
	 * @return
	 */
	public String getVersionCode() {
		return versionCode;
	}

	/**
	 * 保存游戏当前版本号
	 * @param versionCode
	 */
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getGameChannel() {
		return channel;
	}

	public void setGameChannel(String channel) {
		this.channel = channel;
	}
	
	

	public String getAndroidId() {
		return androidId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	/**
	 * 获取游戏唯一实例
	 * @return
	 */
	public static GameInfo getInstance() {
		return gameInfo;
	}

	/**
	 * Writes each value into the shared instance and returns that instance so the call can be
	 * chained. androidId and model are set through this, which is the same object when the method
	 * is called on getInstance(), as SGActivity does. Running it again overwrites every field with
	 * fresh values.
	 */
	public GameInfo initGameInfo(Context context, String gameSimpleName) {
		String gameExternalStorageDirectory = SystemTool.getGameExternalStorageDirectory(context,gameSimpleName);
		// A null or empty path from SystemTool becomes "", so the getter yields an empty string
		// rather than null.
		if(TextUtils.isEmpty(gameExternalStorageDirectory))gameExternalStorageDirectory = "";
		GameInfo.getInstance().setGameExternalStorageDirectory(gameExternalStorageDirectory);
		GameInfo.getInstance().setFreeSpaceOnSd(SystemTool.getFreeSpaceOnSd());
		GameInfo.getInstance().setMacAddr(SystemTool.getLocalMacAddress(context));
		String channel = SystemTool.getApplicationMetaDataFromAndroidManifestFile(context, "GAME_CHANNEL");
		// Falls back to "local" when the GAME_CHANNEL meta-data entry is absent or empty.
		if(TextUtils.isEmpty(channel))channel="local";
		GameInfo.getInstance().setGameChannel(channel);
		// Starts at 0, so a lookup that throws, caught below, leaves the stored version code as
		// "0".
		int versionCode = 0;
		try{
			versionCode = SystemTool.getVersionCode(context);
		}catch(Exception e){
			e.printStackTrace();
			Log.e(GameInfo.class.getSimpleName(), "获取versionCode失败");
		}	
		GameInfo.getInstance().setPackagePath(context.getPackageCodePath());
		GameInfo.getInstance().setVersionCode(String.valueOf(versionCode));
		GameInfo.getInstance().setVersionName(SystemTool.getVersionName(context));
		GameInfo.getInstance().setGameName(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString().trim());
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); //获取TelephonyManager 
		// Stored as returned, without the empty-string fallback that the storage path and channel
		// get.
		String phoneid = tm.getDeviceId();//获取手机编号
		GameInfo.getInstance().setIMEI(phoneid);
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		this.setAndroidId(android_id);
		this.setModel(Build.MODEL);
		// Logs under the caller's class name rather than this class, e.g. "channel is
		// [local],GameExternalStorageDirectory=...".
		Log.i(context.getClass().getSimpleName(), 
				"channel is ["+channel+
				"],GameExternalStorageDirectory="+
						gameExternalStorageDirectory+
						"-->freeSpaceOnSd="+
						GameInfo.getInstance().getFreeSpaceOnSd()+
						",packagePath="+
						GameInfo.getInstance().getPackagePath());
		return GameInfo.getInstance();
	}
}
