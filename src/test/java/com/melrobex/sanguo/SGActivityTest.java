/*
 * Tests the activity from its launch through the static calls a Lua script makes. Before each test
 * the activity's static handles and the SDK singletons are reset, because both outlive a single
 * Robolectric activity. launch can grant both permissions before setup, lua() reads back the
 * bridge's tagged log lines, and exitStatus traps System.exit so that exits can be asserted
 * without ending the JVM. The assertions compare the exact, ordered lists of Lua calls and
 * releases and of life-cycle calls the SDK received.
 */
package com.melrobex.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.melrobex.entity.GameInfo;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.UserInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * SGActivity as Android launches it and Lua calls it, checked through what Lua receives (the
 * bridge stand-in's log) and what the SDK stand-in is handed.
 */
@RunWith(RobolectricTestRunner.class)
public class SGActivityTest {
	/**
	 * The two permissions, in the order the activity's single request is expected to list them.
	 */
	private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
	/**
	 * Kept so a test can drive later life-cycle steps on the launched activity: a new intent,
	 * pause, stop, restart and destroy.
	 */
	private ActivityController<SGActivity> controller;

	@Before
	public void resetStaticState() throws Exception {
		// These handle fields are private statics on the activity, reached through reflection.
		// Each is put back to -1 so that a handle kept by one test cannot be called in the next.
		for (String name : new String[] {"loginCallBack", "logoutCallBack", "payCallBack", "initCallBack", "toExitCallBack"}) {
			Field field = SGActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setInt(null, -1);
		}
		// Clearing the static activity stops a call in one test from reaching an activity launched
		// by an earlier test.
		SGActivity.activity = null;
		// The SDK objects are singletons, so their recorded calls, outcomes and signed-in user are
		// cleared here as well.
		Sdk.getInstance().calls.clear();
		Sdk.getInstance().initError = null;
		User.getInstance().signedIn = null;
		User.getInstance().roleInfo = null;
		Payment.getInstance().paid = false;
		Payment.getInstance().order = null;
	}

	/**
	 * Permissions are granted on the application before the controller is built, so the activity
	 * already holds them when it is created; without the grant it must ask for them.
	 */
	private SGActivity launch(boolean granted) {
		if (granted) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		}
		controller = Robolectric.buildActivity(SGActivity.class);
		// setup() takes the activity through create, start and resume in one step.
		return controller.setup().get();
	}

	/** What Lua received, a line a call: "call 4 \"text\"" or "release 4". */
	private static List<String> lua() {
		List<String> lines = new ArrayList<String>();
		// Only lines under the bridge's tag are kept, so other logging cannot upset the exact-list
		// comparisons.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
			lines.add(item.msg);
		}
		return lines;
	}

	private static UserInfo user(String uid, String token) {
		UserInfo user = new UserInfo();
		user.setUID(uid);
		user.setToken(token);
		return user;
	}

	/** Runs call with System.exit trapped; returns the status asked for then, or null. */
	private static Integer exitStatus(Runnable call, Runnable atExit) {
		// This is a one-slot array because the anonymous manager can only write to an effectively
		// final local.
		final Integer[] status = {null};
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other check keeps the manager from blocking anything except exit.
			// That includes the setSecurityManager call that restores the previous manager.
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int code) {
				// atExit runs at the moment exit is asked for, before the exception unwinds. A
				// test can therefore see state as it was at exit. The throw then keeps the JVM
				// alive.
				status[0] = code;
				atExit.run();
				throw new SecurityException("exit " + code);
			}
		});
		// The SecurityException thrown by checkExit, or any other RuntimeException, is swallowed
		// here. A null result means exit was never asked for.
		try {
			call.run();
		} catch (RuntimeException expected) {
		} finally {
			// The previous manager is restored in finally, so a failing call cannot leave exit
			// blocked for later tests.
			System.setSecurityManager(previous);
		}
		return status[0];
	}

	@Test
	public void launchFillsGameInfoKeepsTheScreenOnAndInitsTheSdk() {
		// The storage helper gives null unless storage is mounted, and the directory checks below
		// need a real path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SGActivity game = launch(true);
		GameInfo info = GameInfo.getInstance();
		assertTrue(new File(info.getGameExternalStorageDirectory()).isDirectory());
		assertTrue(info.getGameExternalStorageDirectory().endsWith("/.melrobex"));
		// Version code is compared as the string "1", so GameInfo is expected to keep it as text.
		assertEquals(Arrays.asList("official", "1", "1.0.0", "三国", Build.MODEL),
				Arrays.asList(info.getGameChannel(), info.getVersionCode(), info.getVersionName(), info.getGameName(), info.getModel()));
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// init comes between onCreate and onStart, so with the permissions already held the SDK is
		// set up during create.
		assertEquals(Arrays.asList("onCreate", "init", "onStart", "onResume"), Sdk.getInstance().calls);
		// With both permissions granted before launch, no request is made.
		assertNull(shadowOf(game).getLastRequestedPermission());
	}

	@Test
	public void sdkInitFailureExits() {
		// The SDK's init fails during create with this error.
		Sdk.getInstance().initError = "BAD_KEY";
		// A failed init is expected to finish the activity and exit with status 0.
		assertEquals(Integer.valueOf(0), exitStatus(() -> launch(true), () -> { }));
		assertTrue(SGActivity.activity.isFinishing());
		// After a failed init, none of these calls may reach Lua, so the log stays empty.
		SGActivity.userLogin(4, false);
		SGActivity.setLogoutCallback(3);
		SGActivity.userLogout();
		assertEquals(Arrays.asList(), lua());
	}

	@Test
	public void permissionGateAsksForBothThenAGrantSetsUpTheSdk() {
		SGActivity game = launch(false);
		// Both permissions are asked for in one prompt with request code 1.
		assertEquals(1, shadowOf(game).getLastRequestedPermission().requestCode);
		assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions));
		SGActivity.sdkInitedCall(7);
		// The SDK's init answer arriving while the prompt is pending does not answer Lua yet.
		Sdk.getInstance().init(game, "", "");
		assertEquals(Arrays.asList(), lua());
		// The grant releases the pending init reply: handle 7 is called with an empty string and
		// then released.
		game.onRequestPermissionsResult(1, PERMISSIONS, GRANTED);
		assertEquals(Arrays.asList("call 7 \"\"", "release 7"), lua());
	}

	@Test
	public void aDenialShowsTheDialogWhoseButtonsOpenSettingsOrExit() {
		SGActivity game = launch(false);
		game.onRequestPermissionsResult(1, PERMISSIONS, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("权限设置", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button click is delivered through the main looper, so the looper must be idled
		// before the started activity can be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		// The settings screen opens on the app's own package.
		assertEquals("package:com.melrobex.sanguo", settings.getDataString());

		// Back from settings still denied: the dialog again; its exit button ends the process.
		shadowOf(game).receiveResult(settings, 0, null);
		AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(again != dialog && again.isShowing());
		// The negative button is expected to finish the activity and then exit with status 0.
		assertEquals(Integer.valueOf(0), exitStatus(() -> {
			again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}, () -> { }));
		assertTrue(game.isFinishing());
	}

	@Test
	public void backFromSettingsWithThePermissionsSetsUpTheSdk() {
		SGActivity game = launch(false);
		SGActivity.sdkInitedCall(7);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		// A result with request code 1 does not count as the return from settings. Only 1000 does,
		// as the next call shows.
		game.onActivityResult(1, 0, null);
		assertEquals(Arrays.asList(), lua());
		game.onActivityResult(1000, 0, null);
		assertEquals(Arrays.asList("call 7 \"\"", "release 7"), lua());
	}

	@Test
	public void sdkInitedCallAnswersAtOnceOnceInitAndPermissionsAreDone() {
		launch(true);
		// Once init and the permissions are both done, a new init handle is answered at once and
		// released.
		SGActivity.sdkInitedCall(7);
		assertEquals(Arrays.asList("call 7 \"\"", "release 7"), lua());
	}

	@Test
	public void loginHandsLuaTheSdkUserAndToastsCancelAndFailure() {
		launch(true);
		User.getInstance().signedIn = user("42", "abc");
		SGActivity.userLogin(4, false);
		// A successful login reaches Lua as uid and token joined by a semicolon, and the handle is
		// released after that one call.
		assertEquals(Arrays.asList("call 4 \"42;abc\"", "release 4"), lua());

		User.getInstance().signedIn = null;
		// With no SDK user the login cancels: Lua hears nothing and the cancel toast is shown.
		SGActivity.userLogin(5, false);
		assertEquals("您已取消账号登录", ShadowToast.getTextOfLatestToast());
		// A login failure played on the notifier also only toasts, so Lua still has just the first
		// login's two lines.
		QuickSDK.getInstance().getLoginNotifier().onFailed("NET", "timeout");
		assertEquals("您的账户登录失败", ShadowToast.getTextOfLatestToast());
		assertEquals(2, lua().size());
	}

	@Test
	public void anAccountSwitchCallsLogoutAndCachesTheUserForTheNextLogin() {
		launch(true);
		SGActivity.setLogoutCallback(3);
		// An account switch calls the logout handle without releasing it, so Lua can be told again
		// on a later logout.
		User.getInstance().switchAccount(user("43", "def"));
		assertEquals(Arrays.asList("call 3 \"\""), lua());

		User.getInstance().signedIn = null;
		// With no SDK user, this login still hands Lua the account taken from the switch.
		SGActivity.userLogin(4, true);
		assertEquals(Arrays.asList("call 3 \"\"", "call 4 \"43;def\"", "release 4"), lua());
		// The next login, with false, goes to the SDK, which cancels.
		SGActivity.userLogin(5, false);
		assertEquals("您已取消账号登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutCallsTheKeptLogoutHandle() {
		launch(true);
		User.getInstance().signedIn = user("42", "abc");
		SGActivity.setLogoutCallback(3);
		// Each logout calls handle 3 without releasing it, so repeated logouts keep reaching Lua.
		// The SDK user is cleared.
		SGActivity.userLogout();
		SGActivity.userLogout();
		assertEquals(Arrays.asList("call 3 \"\"", "call 3 \"\""), lua());
		assertNull(User.getInstance().signedIn);
	}

	@Test
	public void payHandsTheSdkTheOrderAndRoleAndCallsLuaOnlyWhenPaid() {
		launch(true);
		SGActivity.setPayCallback(5);
		SGActivity.userRecharge("{\"configId\":3,\"configType\":3,\"describe\":\"60钻石\",\"needGold\":60,\"needRMB\":6}",
				"刘备", "5", "桃园", "2", 0, 1001, 12);
		Payment payment = Payment.getInstance();
		// For this config, goodsName comes from configType 3, count from needGold (60), amount
		// from needRMB (6.0) and goodsID from configId. extrasParams is server:role:configId, here
		// 5:1001:3. The order ID varies between runs, so it is read back from the order itself.
		assertEquals("{cpOrderID=" + payment.order.get("cpOrderID") + ", goodsName=钻石, count=60, amount=6.0, goodsID=3, "
				+ "goodsDesc=购买钻石, extrasParams=5:1001:3}", payment.order.toString());
		// The fifth argument, "2", becomes vipLevel, and the last int, 12, becomes gameUserLevel.
		assertEquals(Arrays.asList("5", "桃园", "刘备", "1001", "12", "2"), Arrays.asList(payment.roleInfo.get("serverID"),
				payment.roleInfo.get("serverName"), payment.roleInfo.get("gameRoleName"), payment.roleInfo.get("gameRoleID"),
				payment.roleInfo.get("gameUserLevel"), payment.roleInfo.get("vipLevel")));
		// While the order is unpaid, the SDK's failure shows a toast and Lua is not called.
		assertEquals("当前支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(), lua());

		payment.paid = true;
		SGActivity.userRecharge("{\"configId\":1,\"configType\":1,\"describe\":\"月卡30天\",\"needGold\":300,\"needRMB\":30}",
				"刘备", "5", "桃园", "2", 0, 1001, 12);
		// Once the order is paid, the pay handle is called and then released.
		assertEquals(Arrays.asList("call 5 \"\"", "release 5"), lua());
		// After that release, a further paid recharge, here with describe and needGold left out,
		// leaves Lua with its two lines.
		SGActivity.userRecharge("{\"configId\":1,\"configType\":1,\"needRMB\":30}", "刘备", "5", "桃园", "2", 0, 1001, 12);
		assertEquals(2, lua().size());
	}

	@Test
	public void payGoodsNameAndCountFollowTheConfigType() {
		launch(true);
		// Each row holds a configType, the expected goods name and the expected count. For type 4
		// the expected name matches the describe value, and each of these types counts 1 whatever
		// needGold is.
		String[][] cases = {{"1", "月卡", "1"}, {"2", "至尊卡", "1"}, {"4", "礼包", "1"}};
		Set<Object> orderIds = new HashSet<Object>();
		for (String[] c : cases) {
			SGActivity.userRecharge("{\"configId\":8,\"configType\":" + c[0] + ",\"describe\":\"礼包\",\"needGold\":60,\"needRMB\":6}",
					"刘备", "5", "桃园", "2", 0, 1001, 12);
			assertEquals(c[1], Payment.getInstance().order.get("goodsName"));
			assertEquals(Integer.valueOf(c[2]), Payment.getInstance().order.get("count"));
			orderIds.add(Payment.getInstance().order.get("cpOrderID"));
		}
		// Three recharges made back to back must each get a different order ID.
		assertEquals(cases.length, orderIds.size());
	}

	@Test
	public void payFailureToastsUnlessPayFinishAndCancelToasts() {
		launch(true);
		// A failure whose error is Pay_Finish is expected to show no toast at all.
		QuickSDK.getInstance().getPayNotifier().onFailed("1", "Pay_Finish", "");
		assertEquals(0, ShadowToast.shownToastCount());
		// A null error is treated like any other failure and shows the failure toast.
		QuickSDK.getInstance().getPayNotifier().onFailed("1", null, "");
		assertEquals("当前支付失败", ShadowToast.getTextOfLatestToast());
		QuickSDK.getInstance().getPayNotifier().onCancel("1");
		assertEquals("您已取消当前支付", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setPayCallbackReleasesOnlyAReplacedHandle() {
		launch(true);
		// Setting the same handle again releases nothing. Replacing 5 with 6 releases only 5 and
		// keeps 6.
		SGActivity.setPayCallback(5);
		SGActivity.setPayCallback(5);
		SGActivity.setPayCallback(6);
		assertEquals(Arrays.asList("release 5"), lua());
	}

	@Test
	public void submitDataCreatesForTwoUpdatesForThreeAndFourWithDefaults() {
		launch(true);
		// Empty strings become "1" and the negative balance -5 becomes "0". Type 2 creates the
		// role, and the int 7 ends up as the server ID.
		SGActivity.submitData("", "", "", "", "", 2, -5, 7, 0);
		User sdkUser = User.getInstance();
		assertTrue(sdkUser.roleCreated);
		assertEquals(Arrays.asList("7", "1", "1", "1", "0", "0", "1", "1", "1"), Arrays.asList(sdkUser.roleInfo.get("serverID"),
				sdkUser.roleInfo.get("serverName"), sdkUser.roleInfo.get("gameRoleName"), sdkUser.roleInfo.get("gameRoleID"),
				sdkUser.roleInfo.get("gameBalance"), sdkUser.roleInfo.get("vipLevel"), sdkUser.roleInfo.get("gameUserLevel"),
				sdkUser.roleInfo.get("partyRoleId"), sdkUser.roleInfo.get("partyRoleName")));
		// Types 3 and 4 update the role instead of creating it, and pass the balance of 100
		// through.
		for (int type : new int[] {3, 4}) {
			sdkUser.roleInfo = null;
			SGActivity.submitData("1001", "刘备", "12", "桃园", "2", type, 100, 5, 1);
			assertEquals(false, sdkUser.roleCreated);
			assertEquals("100", sdkUser.roleInfo.get("gameBalance"));
		}
		sdkUser.roleInfo = null;
		// Type 1 hands the SDK no role data.
		SGActivity.submitData("1001", "刘备", "12", "桃园", "2", 1, 100, 5, 1);
		assertNull(sdkUser.roleInfo);
	}

	@Test
	public void getGameInfoHandsLuaTheManifestAndDeviceFacts() throws Exception {
		// A known Android ID is put into secure settings before launch, so the JSON can be checked
		// against it.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		launch(true);
		SGActivity.getGameInfo(2);
		String call = lua().get(0);
		// The payload is the JSON between the quotes of the first call line, and versionCode
		// inside it is the string "1".
		JSONObject json = new JSONObject(call.substring("call 2 \"".length(), call.length() - 1));
		assertEquals(Arrays.asList("official", GameInfo.getInstance().getMacAddr(), "a1b2c3", Build.MODEL, "1.0.0", "1"),
				Arrays.asList(json.get("channel"), json.get("macAddr"), json.get("androidId"), json.get("model"),
						json.get("versionName"), json.get("versionCode")));
		assertEquals("release 2", lua().get(1));
	}

	@Test
	public void toExitGameTellsLuaThenFinishesAndExitsWithZero() {
		SGActivity game = launch(true);
		SGActivity.setLogoutCallback(3);
		List<Object> atExit = new ArrayList<Object>();
		// The snapshot taken at exit shows the logout handle already called and the activity
		// finishing. Handle 9 itself is never called.
		assertEquals(Integer.valueOf(0), exitStatus(() -> SGActivity.toExitGame(9),
				() -> atExit.addAll(Arrays.asList(lua(), game.isFinishing()))));
		assertEquals(Arrays.asList(Arrays.asList("call 3 \"\""), true), atExit);
	}

	@Test
	public void exitGameFinishesAndExitsWithoutTheSdk() {
		SGActivity game = launch(true);
		// exitGame finishes the activity and asks for exit status 0.
		assertEquals(Integer.valueOf(0), exitStatus(() -> SGActivity.exitGame(), () -> { }));
		assertTrue(game.isFinishing());
	}

	@Test
	public void lifeCycleReachesTheSdkAndAfterDestroyTheStaticCallsDoNothing() {
		SGActivity game = launch(true);
		SGActivity.setLogoutCallback(3);
		// A new intent and an ordinary activity result are expected to reach the SDK alongside the
		// life-cycle steps, in order.
		controller.newIntent(new Intent());
		game.onActivityResult(5, 0, null);
		controller.pause().stop().restart().destroy();
		// onRestart is followed by a second onStart, because Android runs restart and then start.
		assertEquals(Arrays.asList("onCreate", "init", "onStart", "onResume", "onNewIntent", "onActivityResult 5", "onPause", "onStop", "onRestart", "onStart", "onDestroy"), Sdk.getInstance().calls);

		// After destroy, every static entry point is expected to do nothing: no Lua line, no
		// order, no role data and no exit request.
		User.getInstance().signedIn = user("42", "abc");
		SGActivity.sdkInitedCall(7);
		SGActivity.userLogin(4, false);
		SGActivity.userLogout();
		SGActivity.userRecharge("{\"configId\":3,\"configType\":3,\"needRMB\":6}", "刘备", "5", "桃园", "2", 0, 1001, 12);
		SGActivity.submitData("1001", "刘备", "12", "桃园", "2", 2, 100, 5, 1);
		assertEquals(null, exitStatus(() -> {
			SGActivity.toExitGame(9);
			SGActivity.exitGame();
		}, () -> { }));
		assertEquals(Arrays.asList(), lua());
		assertNull(Payment.getInstance().order);
		assertNull(User.getInstance().roleInfo);
	}
}
