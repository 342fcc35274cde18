/*
 * Static helpers that read device and package facts: external storage state and free space, the
 * Wi-Fi MAC address, manifest meta-data and the package's version. They share no state, and every
 * method except the two storage ones needs a Context.
 */
package com.melrobex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 
 * 读取手机与安装包信息的工具
 *
 */
public class SystemTool {

	/**
	 * 获取游戏在SD卡上的目录，不存在时创建
	 * @param context
	 * @param gameSimpleName 目录名，比如".melrobex"
	 * @return 目录路径；SD卡未挂载时为null
	 */
	public static String getGameExternalStorageDirectory(Context context, String gameSimpleName) {
		// When storage is not mounted the method gives null instead of a path, so callers must
		// check for null before building files on the result.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), gameSimpleName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 获取SD卡剩余空间大小
	 * @return 字节数
	 */
	public static long getFreeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Free bytes are the available block count times the block size, both as long. For
		// example, 1000 blocks of 4096 bytes give 4096000. These long getters need API level 18 or
		// later.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * 获取手机WIFI的MAC地址
	 * @param context
	 * @return
	 */
	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// With no connection info the method gives an empty string, not null.
		return info == null ? "" : info.getMacAddress();
	}

	/**
	 * 获取AndroidManifest.xml中application下meta-data的值
	 * @param context
	 * @param key meta-data的名字
	 * @return 值；没有该meta-data时为null
	 */
	public static String getApplicationMetaDataFromAndroidManifestFile(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Meta-data values can be of any type, such as integers or booleans. Each one is
			// turned into text with toString, and a missing bundle or key gives null.
			Object value = metaData == null ? null : metaData.get(key);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			// A package that cannot be found gives null, the same as a missing key.
			return null;
		}
	}

	/**
	 * 获取游戏当前版本号
	 * @param context
	 * @return
	 * @throws PackageManager.NameNotFoundException 找不到本包时
	 */
	public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
		// Unlike getVersionName, this method lets a missing package throw to the caller.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	/**
	 * 获取游戏当前版本名
	 * @param context
	 * @return 版本名；找不到本包时为""
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
