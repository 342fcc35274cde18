/*
 * Runs the Cocos2d-x game activity and bridges its Lua code to a login and payment SDK. onCreate
 * fills GameInfo, starts SDK initialisation and checks two runtime permissions. Once both
 * permissions are granted, initQk registers the login, account-switch, logout, exit and pay
 * notifiers. The static entry points receive Lua function handles, keep them in static fields and
 * post SDK calls to the UI thread. The notifiers later invoke those handles on the GL thread. The
 * init handle reaches Lua only after both SDK init success (isInit) and permission (isPermitted),
 * whichever of the three paths that can deliver it sees both flags set.
 */
package com.melrobex.sanguo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.melrobex.entity.GameInfo;
import com.melrobex.entity.PayConfig;
import com.melrobex.util.ToastTool;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SGActivity extends Cocos2dxActivity  {
	/**
	 * Passed together to Sdk.init at the end of onCreate.
	 */
	private static final String KEY = "YOUR_PRODUCT_KEY";
	private static final String CODE = "YOUR_PRODUCT_CODE";
	/**
	 * Set in onCreate and cleared in onDestroy. Every static entry point returns without acting
	 * while it is null.
	 */
	static SGActivity activity;
	private static Gson gson = new Gson();
	/**
	 * Lua function handles. -1 means none is stored, and only values above 0 are ever invoked.
	 */
	private static int loginCallBack = -1;
	private static int logoutCallBack = -1;
	static int toExitCallBack = -1;
	private static int payCallBack = -1;
	private static int initCallBack = -1;
	/**
	 * Last order ID handed out. It is static, so it persists across activity instances within the
	 * same process.
	 */
	private static long lastCpOrderID = 0;
	/**
	 * Holds the account from a successful switch, so that the next userLogin reports it directly
	 * instead of opening the login UI.
	 */
	private UserInfo switchedUser;
	/**
	 * Set by the init notifier's onSuccess. Most static entry points do nothing until it is true.
	 */
	private boolean isInit = false;
	/**
	 * Set on entry to initQk, which runs only after both permissions are confirmed.
	 */
	private boolean isPermitted = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before anything else, so static entry points and notifiers find this instance.
		activity = this;
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
		        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		super.onCreate(savedInstanceState);
		
		// GameInfo is filled before the SDK starts, so later getGameInfo calls read populated
		// values.
		GameInfo.getInstance().initGameInfo(this, ".melrobex");
		Sdk.getInstance().onCreate(this);
		// If both permissions are already granted, initQk runs at once. Otherwise the request uses
		// code 1 and continues in onRequestPermissionsResult. An exception during the check also
		// falls back to requesting.
		try {  
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) 
					== PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) 
					== PackageManager.PERMISSION_GRANTED) {
		     initQk();
			}else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1); 
			}
		}catch(Exception e){
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1); 
		}
		 
		// Registered before Sdk.init is called at the end of onCreate.
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
               isInit = true;
               // A handle stored by sdkInitedCall before init finished is delivered here once the
               // permissions are granted too; else initQk delivers it. Lua handles are always
               // invoked on the GL thread.
               if(isPermitted&&initCallBack>0){//延迟回调
               activity.runOnGLThread(new Runnable(){
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(initCallBack,"");
						Cocos2dxLuaJavaBridge.releaseLuaFunction(initCallBack);
						initCallBack = -1;
						
					}
				});
               }
            }
            @Override
            public void onFailed(String error,String msg) {
            	// A failed SDK init closes the app through exit().
            	exit();
            }
        });
		Sdk.getInstance().init(this,CODE,KEY);
	}
	
	@Override  

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {  
		// Both results, READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE, must be granted. The request
		// code is not checked.
		if(grantResults.length>1&&grantResults[0]==PackageManager.PERMISSION_GRANTED&&grantResults[1]==PackageManager.PERMISSION_GRANTED) {
			initQk();
		}else {
		  // Any denial, or a result with fewer than two entries, shows the settings dialog.
		  requestPermission();
		}
	}
	
	/**
	 * Shows a dialog with two choices. One opens this app's system settings page with request code
	 * 1000, which onActivityResult rechecks; the other exits the app.
	 */
	private void requestPermission() {
		Log.e("Unity", "onRequestPermissionsResult Fail");
		AlertDialog.Builder normalDialog =new AlertDialog.Builder(SGActivity.this); 
		normalDialog.setTitle("权限设置"); 
		normalDialog.setMessage("请在设置中打开应用所需权限"); 
		normalDialog.setPositiveButton("前往应用设置",
		    new DialogInterface.OnClickListener() { 
		        @Override 
				public void onClick(DialogInterface dialog, int which) { 		                
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				startActivityForResult(intent,1000);		                
		        } 
		       });
		        normalDialog.setNegativeButton("退出应用",
		           new DialogInterface.OnClickListener() { 		        	
		               @Override 
		               public void onClick(DialogInterface dialog, int which) { 
		               exit();
		               }                
		          });
		       // 显示
		    normalDialog.show();
	}
	
	/**
	 * Can run more than once, for example after the user returns from settings. Each run replaces
	 * all five notifiers.
	 */
	private void initQk() {
	   this.isPermitted = true;
       
       QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
        @Override
        public void onSuccess(UserInfo userInfo) {
           switchedUser = null;
           // Lua receives UID and token in one string, e.g. UID 1001 and token abc give
           // "1001;abc".
           final String loginResult  =  userInfo.getUID() + ";" + userInfo.getToken();
           // The handle is one-shot: it is released after use and reset to -1, so Lua must pass a
           // new handle for each login.
           if(loginCallBack>0){
           runOnGLThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginCallBack,loginResult);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(loginCallBack);
				loginCallBack = -1;
				}
            });
           }
        }
        @Override
        public void onFailed(String error,String msg) {                  
        	ToastTool.show(activity, "您的账户登录失败");
        }

        @Override
        public void onCancel() {
        	ToastTool.show(activity, "您已取消账号登录");
        }
    });
       
       QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
           @Override
           public void onSuccess(UserInfo userInfo) {
              // The new account is kept for the next userLogin. Lua is told through the logout
              // handle, which is not released because logout and exit reuse it.
              switchedUser = userInfo;
              if(logoutCallBack>0){
               runOnGLThread(new Runnable(){
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(logoutCallBack,"");
					}
               });
              }
           }
           @Override
           public void onFailed(String error,String msg) {                  
        	   ToastTool.show(activity, "切换账号失败");
           }

           @Override
           public void onCancel() {
        	   ToastTool.show(activity, "您已取消账号切换");
           }
       });
       
       QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
           @Override
           public void onSuccess() {
              // Same signal as an account switch, so Lua handles both the same way.
              if(logoutCallBack>0){
               runOnGLThread(new Runnable(){
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(logoutCallBack,"");
					}
               });
              }
           }
           @Override
           public void onFailed(String error,String msg) {                  
           }
       });
       QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {

           @Override
           public void onSuccess() {
              // The SDK's exit confirmation closes the app, notifying the logout handle first if
              // one is set.
              exit();
           }

           @Override
           public void onFailed(String error,String msg) {
           }
       });
       
       QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
           @Override
           public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
        	   // Reached only while a handle set through setPayCallback is positive.
        	   if(payCallBack>0){
                   activity.runOnGLThread(new Runnable(){
    				@Override
  					public void run() {//此处回调不返回任何参数
    					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(payCallBack,"");
    					Cocos2dxLuaJavaBridge.releaseLuaFunction(payCallBack);
    					// Reset to 0 instead of -1. The >0 checks treat the two the same, so Lua
    					// must call setPayCallback again before the next payment.
    					payCallBack = 0;
    				  }
                  });
        	   }
           }

           @Override
           public void onFailed(String orderID, String error,String msg) {
              // Failures whose error code contains PAY_FINISH in any case show no toast; a null
              // error always shows it. Locale.ENGLISH keeps the upper-casing independent of the
              // device language.
              if(error == null || !error.toUpperCase(Locale.ENGLISH).contains("PAY_FINISH")){
            	ToastTool.show(activity, "当前支付失败");
              }
          }
          @Override
          public void onCancel(String orderID) {
        	ToastTool.show(activity, "您已取消当前支付");
          }

      });
       // Delivers an init handle that sdkInitedCall stored while permissions were still pending
       // but init had already succeeded.
       if(isInit&&initCallBack>0){//延迟回调
           runOnGLThread(new Runnable(){
  				@Override
				public void run() {
					 Cocos2dxLuaJavaBridge.callLuaFunctionWithString(initCallBack,"");
					 Cocos2dxLuaJavaBridge.releaseLuaFunction(initCallBack);
					 initCallBack = -1;
			      }
              });
           }
         
	}
	
	/**
	 * Invokes the handle at once when both init and permissions are done; otherwise stores it for
	 * the init notifier or initQk. The immediate path releases the handle but leaves the static
	 * field as it was. Nothing happens while no activity exists.
	 */
	public static void sdkInitedCall(int callBack) {
		if(activity!=null){
			if(activity.isInit&&activity.isPermitted){
			    activity.runOnGLThread(new Runnable(){
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBack,"");
						Cocos2dxLuaJavaBridge.releaseLuaFunction(callBack);
					}
				});
			}else{
				 initCallBack = callBack;
			}
		}
	}

	/**
	 * Ignored until init succeeds. With no switched account pending, the SDK login UI opens on the
	 * UI thread and the login notifier answers. A pending switched account is reported straight
	 * away in the same "UID;token" form and then cleared.
	 */
	public static void userLogin(int loginBack,boolean isChangeAcc) {
		if(activity!=null&&activity.isInit){
		 loginCallBack = loginBack;
		 if(activity.switchedUser==null){
			 activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					User.getInstance().login(activity);
				} 
			 });
		 }else{
			 final String loginResult  =  activity.switchedUser.getUID() + ";" + activity.switchedUser.getToken();
			 activity.switchedUser = null;
			 activity.runOnGLThread(new Runnable(){
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginCallBack,loginResult);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(loginCallBack);
					loginCallBack = -1;
					}
                });
		 }
		}
	}
  
    /**
     * Ignored until init succeeds. The result comes back through the logout notifier.
     */
    public static void userLogout() {
		if(activity!=null&&activity.isInit){
		  activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				User.getInstance().logout(activity);
			}
		 });
		}
	}

	/**
	 * Ignored until init succeeds. The work is moved to the UI thread, where pay builds and
	 * submits the order.
	 */
	public static void userRecharge(
			final String product,
			final String rname,
			final String serverID,
			final String sname,
			final String vipLevel,
			final int ISSUPER,
			final int roleID,
			final int rlevel) {
		if(activity!=null&&activity.isInit){
		 activity.runOnUiThread(new Runnable(){			
			@Override
			public void run() {
				activity.pay(product,rname,serverID,sname,vipLevel, ISSUPER,roleID,rlevel);
			}
		 
		});
		}
	}
	/**
	 * Releases the old handle only when a different one replaces it, so passing the same handle
	 * again keeps it valid.
	 */
	public static void setPayCallback(int payBack) {
		if(activity!=null&&activity.isInit){
		  if(payCallBack>0&&payCallBack!=payBack){
			  Cocos2dxLuaJavaBridge.releaseLuaFunction(payCallBack);
		  }
		  payCallBack = payBack;
		}
	}
	
	
	/**
	 * Opens the SDK exit flow on the UI thread. A confirmed exit arrives at the exit notifier,
	 * which calls exit().
	 */
	public static void toExitGame(int exitCallback) {
		if(activity!=null&&activity.isInit){
			toExitCallBack = exitCallback;
			activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				QuickSDK.getInstance().exit(activity);
			}
		 });
		}
	}
	/**
	 * Ignored until init succeeds. The handle is kept, not released, because switch, logout and
	 * exit all invoke it.
	 */
	public static void setLogoutCallback(int logoutBack) {
		if(activity!=null&&activity.isInit){
		 logoutCallBack = logoutBack;
		}
	}
	

	/**
	 * Unlike the other entry points, this does not wait for init. Blank names, IDs and levels
	 * become "1", a blank VIP level becomes "0", and a negative balance is sent as "0". dataType 2
	 * reports role creation with true, 3 and 4 report with false, and any other value sends
	 * nothing.
	 */
	public static void submitData(
			final String roleId,
			final String roleName,
			final String roleLevel,
			final String serverName,
			final String vipLevel,
			final int dataType,
			final int bindDiamond,final int serverID,final int profession) {
		if(activity!=null){
		  activity.runOnUiThread(new Runnable(){		
			@Override
			public void run() {
				GameRoleInfo roleInfo = new GameRoleInfo();
				roleInfo.setServerID(String.valueOf(serverID));
				roleInfo.setServerName(TextUtils.isEmpty(serverName)?"1":serverName);
				roleInfo.setGameRoleName(TextUtils.isEmpty(roleName)?"1":roleName);
				roleInfo.setGameRoleID(TextUtils.isEmpty(roleId)?"1":roleId);//角色ID
				
				roleInfo.setGameBalance(bindDiamond<0?"0":String.valueOf(bindDiamond));
				roleInfo.setVipLevel(TextUtils.isEmpty(vipLevel)?"0":vipLevel);
				roleInfo.setGameUserLevel(TextUtils.isEmpty(roleLevel)?"1":roleLevel);
				roleInfo.setPartyName("");//工会名称
				roleInfo.setRoleCreateTime("1563417293");//role的创建时间
				roleInfo.setPartyId("0");//公会ID
				roleInfo.setGameRoleGender("");
				roleInfo.setGameRolePower("0");
				roleInfo.setPartyRoleId(TextUtils.isEmpty(roleId)?"1":roleId);
				roleInfo.setPartyRoleName(TextUtils.isEmpty(roleName)?"1":roleName);
				roleInfo.setProfessionId("0");
				roleInfo.setProfession("");
				roleInfo.setFriendlist("");
				switch(dataType){
				    case 2: //创建角色
				    	User.getInstance().setGameRoleInfo(activity, roleInfo, true);
				    	break;
					case 3:
						User.getInstance().setGameRoleInfo(activity, roleInfo, false);
						break;
					case 4:
						User.getInstance().setGameRoleInfo(activity, roleInfo, false);
						break;
					default:
						break;
				}
				
			 }		 
		  });	
		}
	}
	/**
	 * Runs on the caller's thread and answers at once with a JSON string, e.g.
	 * {"channel":"local",...}. org.json drops a key whose value is null, so androidId and model
	 * are absent before initGameInfo. The handle is released after this single use.
	 */
	public static void getGameInfo(int callBack){	
	    String channel = GameInfo.getInstance().getGameChannel();
		String macAddr = GameInfo.getInstance().getMacAddr();
		String androidId = GameInfo.getInstance().getAndroidId();
		String model = GameInfo.getInstance().getModel();
		String versionName = GameInfo.getInstance().getVersionName();
		String versionCode = GameInfo.getInstance().getVersionCode();
		JSONObject json = new JSONObject();
		try {
			json.put("channel", channel);
			json.put("macAddr", macAddr);
			json.put("androidId", androidId);
			json.put("model", model);
			json.put("versionName", versionName);
			json.put("versionCode", versionCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBack,json.toString());
		Cocos2dxLuaJavaBridge.releaseLuaFunction(callBack);
	}

	/**
	 * Unlike toExitGame, this skips the SDK exit flow and closes the app directly from the UI
	 * thread.
	 */
	public static void exitGame() {
		if(activity!=null){
			activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				activity.exit();
			}
		 });
		}
	}
	
	/**
	 * product is JSON parsed into PayConfig. Config types 1 and 2 replace the goods name with
	 * fixed names. Type 3 buys needGold units under a fixed name; any other type buys one unit
	 * named by describe.
	 */
	private void pay(
			String product,
			String rname,
			String serverID,
			String sname, 
			String vipLevel,
			int ISSUPER,int roleID,int rlevel) {
		PayConfig pay =  gson.fromJson(product, PayConfig.class);
		String pname = pay.getDescribe();
		int count = 1;
		switch(pay.getConfigType()){
		case 1:
			pname="月卡";
			break;
		case 2:
			pname="至尊卡";
			break;
		case 3:
			count = pay.getNeedGold();
			pname="钻石";
			break;
		}
		GameRoleInfo roleInfo = new GameRoleInfo(); 
		roleInfo.setServerID(serverID);
		roleInfo.setServerName(sname);
		roleInfo.setGameRoleName(rname);
		roleInfo.setGameRoleID(String.valueOf(roleID));
		roleInfo.setGameUserLevel(String.valueOf(rlevel));
		roleInfo.setVipLevel(String.valueOf(vipLevel));
		roleInfo.setGameBalance("0");
		roleInfo.setPartyName("");
		roleInfo.setRoleCreateTime(String.valueOf(System.currentTimeMillis()));
		//订单信息
		OrderInfo orderInfo = new OrderInfo();
		// Order ID is the time in milliseconds, raised past the last one so that no two orders share
		// an ID.
		lastCpOrderID = Math.max(lastCpOrderID+1, System.currentTimeMillis());
		// Worked example: two orders placed within the same millisecond t get IDs t and t+1.
		orderInfo.setCpOrderID(String.valueOf(lastCpOrderID));
		orderInfo.setGoodsName(pname);
		orderInfo.setCount(count); //购买数量
		orderInfo.setAmount(pay.getNeedRMB());
		orderInfo.setGoodsID(String.valueOf(pay.getConfigId()));
		orderInfo.setGoodsDesc("购买" + pname);
		// Extras join server, role and config as "serverID:roleID:configId", e.g. "5:1200:301".
		orderInfo.setExtrasParams(serverID + ":" + roleID + ":" + pay.getConfigId());
        Payment.getInstance().pay(activity, orderInfo, roleInfo);//支付
	}

	/**
	 * With a logout handle set, Lua is notified first, then the activity finishes and the process
	 * ends, all on the GL thread. Without one, both happen immediately on the current thread. The
	 * handle is never released because the process stops.
	 */
	private void exit() {		
	  if(logoutCallBack>0){
          this.runOnGLThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(logoutCallBack,"");
				SGActivity.this.finish();
				System.exit(0);
			}
          });
	  }else{
		  this.finish();
		  System.exit(0);
	  }
	}

	/**
	 * Each lifecycle override calls the superclass first and then forwards the same event to the
	 * SDK.
	 */
	@Override  
    protected void onStart() {  
        super.onStart();  
        Sdk.getInstance().onStart(this);  
    }  
    @Override  
    protected void onRestart() {  
        super.onRestart();  
        Sdk.getInstance().onRestart(this);  
    }  
  
    @Override  
    public void onResume() {  
        super.onResume();  
        Sdk.getInstance().onResume(this);  
    }  
      
    @Override  
    public void onPause() {  
        super.onPause();  
        Sdk.getInstance().onPause(this);  
    }  
      
    @Override  
    protected void onStop() {  
        super.onStop();  
        Sdk.getInstance().onStop(this);  
    }  
      
    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        Sdk.getInstance().onDestroy(this); 
        // Cleared so that static entry points called after destruction do nothing.
        activity = null;
    }  
      
    @Override  
    protected void onNewIntent(Intent intent) {  
        super.onNewIntent(intent);  
        Sdk.getInstance().onNewIntent(intent);  
    }  
      
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);         
        // Code 1000 is the settings screen opened by requestPermission. Both permissions are
        // checked again, and the dialog keeps returning until both are granted or the user exits.
        if(requestCode==1000){
        	 
        	 if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) 
        			 == PackageManager.PERMISSION_GRANTED &&
        			 ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) 
        			 == PackageManager.PERMISSION_GRANTED ){
        		 initQk();
        	 }else{
        	   requestPermission();
        	 }
        	
        }
        
    }  
}
