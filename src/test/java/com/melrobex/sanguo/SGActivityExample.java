/*
 * Runs one scripted session through the game's Java side. It launches the activity, grants the
 * permissions, signs a player in on the SDK, and then makes the static calls a game script would,
 * in order. It prints what the SDK was handed and the latest toast, and the Android log, including
 * the bridge's Lua lines, is echoed to stdout.
 */
package com.melrobex.sanguo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.quicksdk.Payment;
import com.quicksdk.User;
import com.quicksdk.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric plays Android, launching SGActivity, and this class plays a user who grants
 * the permissions and the Lua game script that calls SGActivity. Lines tagged "Lua" are what Lua
 * receives. Run it with {@code mvn test -Dtest=SGActivityExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class SGActivityExample {

	@Test
	public void run() {
		// Echoes Robolectric's log to stdout, so the bridge's call and release lines appear among
		// the printed results.
		ShadowLog.stream = System.out;
		String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// No permission is granted yet. The next line reads the last permission request, so it
		// throws if the launch asked for none.
		SGActivity game = Robolectric.buildActivity(SGActivity.class).setup().get();
		System.out.println("launched; permission request: " + shadowOf(game).getLastRequestedPermission().requestCode);
		// Code 1 is the request code the launch is expected to ask with, as the tests also check.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		game.onRequestPermissionsResult(1, permissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

		UserInfo player = new UserInfo();
		player.setUID("10001");
		player.setToken("token-of-10001");
		// With a player signed in on the SDK, userLogin below answers Lua with success instead of
		// a cancel toast.
		User.getInstance().signedIn = player;

		// The numbers passed here are Lua callback handles. Each reply to Lua shows up in the log
		// as a call or a release of that handle.
		SGActivity.sdkInitedCall(1);
		SGActivity.getGameInfo(2);
		SGActivity.setLogoutCallback(3);
		SGActivity.userLogin(4, false);
		SGActivity.setPayCallback(5);
		// No payment has been marked paid, so the SDK reports failure. Pay handle 5 is not called,
		// and the printed toast is the failure one.
		SGActivity.userRecharge("{\"configId\":3,\"configType\":3,\"describe\":\"60钻石\",\"needGold\":60,\"needRMB\":6}",
				"刘备", "5", "桃园", "1", 0, 1001, 12);
		System.out.println("SDK pay order: " + Payment.getInstance().order);
		System.out.println("SDK pay role: " + Payment.getInstance().roleInfo);
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		// Data type 2 makes the SDK record the role as newly created, which the next line prints.
		SGActivity.submitData("1001", "刘备", "12", "桃园", "1", 2, 100, 5, 1);
		System.out.println("SDK role data (create " + User.getInstance().roleCreated + "): " + User.getInstance().roleInfo);
		SGActivity.userLogout();
	}
}
