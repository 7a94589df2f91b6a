/*
 * Adapts the UC game SDK to the SdkBase channel interface. Calls from the game (init, login,
 * logout, pay, exit view, role upload) go to the singleton from UCGameSdk.defaultSdk(). Results
 * come back asynchronously through the receiver's @Subscribe methods, which turn them into
 * base-class callbacks such as loginDone, logoutDone, checkOrderDone and exitDone. init must run
 * first, because it registers the receiver and stores the listener that the init events call.
 * Login state lives in the UIN, SESSION and LOGIN_STAT props, and checkOrder shares the order
 * field with the order events.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUC extends SdkBase{
	private static final String TAG = "UniSDK uc_platform";
	private static final String CHANNEL = "uc_platform";
	/**
	 * Returned by getSDKVersion, and with a "(2)" suffix by getUniSDKVersion.
	 */
	private static final String VER = "7.3.4.2";
	
	/**
	 * Read only inside init when the SDKParams are built, so setDebugMode must be called before
	 * init to reach the SDK.
	 */
	private boolean debugMode = false; //调试打印日志
	/**
	 * The last order passed to checkOrder, stored just before pay() so events 7 and 8 can finish
	 * it; nothing clears it, so a later pay event acts on the most recent order.
	 */
	private com.netease.ntunisdk.base.OrderInfo order;
	/**
	 * Assigned in init before initSdk; the event 1 and 2 handlers call it, so init must have run
	 * before those events arrive.
	 */
	private OnFinishInitListener initListener = null;
	//标记内存重启
	private boolean mRepeatCreate = false;

	public SdkUC(Context ctx) {
		super(ctx);
	}

	SDKEventReceiver receiver = new SDKEventReceiver() {
		// 初始化结果
		@Subscribe(event = 1)
		private void onInitSucc() {
			// Reports init success as code 0, posted to the activity's UI thread; myCtx must be an
			// Activity for the cast to hold.
			UniSdkUtils.d(TAG, "onInitSucc");
			((Activity)myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initListener.finishInit(0);
				}
			});
		}
		
		@Subscribe(event = 2)
		private void onInitFailed(String data) {
			// Same path as success but reports code 1; the SDK's failure text is only logged.
			UniSdkUtils.d(TAG, "onInitFailed:" + data);
			((Activity)myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initListener.finishInit(1);
				}
			});
		}

		// 登陆状态
		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
			// The login event supplies only a session id, so UIN is fixed to "0"; getLoginUid and
			// the accountId pay parameter therefore read "0" after any successful login.
			setPropStr("UIN", "0");
			setPropStr("SESSION", sid);
			setPropInt("LOGIN_STAT", 1);
			
			JSONObject extraJson = new JSONObject();
			try {
				extraJson.putOpt("func", "LoginCallback.onLoginSuccess");
				extraJson.putOpt("step", "loginDone");
				extraJson.putOpt("unisdk_code", "0");
				extraJson.putOpt("raw_code", "onLoginSucc");
			} catch (JSONException e) {
				UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
			}
			
			saveClientLog(null, extraJson.toString());
			loginDone(0);
		}

		@Subscribe(event = 5)
		private void onLoginFailed(String desc) {
			UniSdkUtils.d(TAG, "onLoginFailed:" + desc);
			// Clears the login props before reporting code 10, the same code login() uses when the
			// SDK call itself throws.
			resetCommonProp();
			
			JSONObject extraJson = new JSONObject();
			try {
				extraJson.putOpt("func", "LoginCallback.onLoginFailed");
				extraJson.putOpt("step", "loginDone");
				extraJson.putOpt("unisdk_code", "10");
				extraJson.putOpt("raw_code", "onLoginFailed");
			} catch (JSONException e) {
				UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
			}
			
			saveClientLog(null, extraJson.toString());
			
			loginDone(10);
		}

		// 登出状态
		@Subscribe(event = 13)
		private void onLogoutSucc() {
			UniSdkUtils.d(TAG, "onLogoutSucc");
			// The login props are cleared before reporting code 0 so getLoginSession falls back to
			// "not_login".
			resetCommonProp();
			logoutDone(0);
		}

		@Subscribe(event = 14)
		private void onLogoutFailed() {
			UniSdkUtils.d(TAG, "onLogoutFailed");
			// Unlike success, the login props are left untouched here.
			logoutDone(1);
		}

		// 退出界面
		@Subscribe(event = 15)
		private void onExit(String desc) {
			UniSdkUtils.d(TAG, "onExit:" + desc);
			// Only a confirmed exit reaches exitDone; a cancelled exit below is just logged, with
			// no callback to the game.
			exitDone();
		}

		@Subscribe(event = 16)
		private void onExitCanceled(String desc) {
			UniSdkUtils.d(TAG, "onExitCanceled:" + desc);
		}

		// 下单成功，当前订单置为成功
		@Subscribe(event = 7)
		private void onCreateOrderSucc(OrderInfo orderInfo) {
			UniSdkUtils.d(TAG,"uc orderId:" + orderInfo.getOrderId() + 
					",orderInfo:"+ orderInfo.toString());
			// Sets status 2 on the stored order as soon as the SDK reports the order was created;
			// the SDK's own OrderInfo is only logged, never compared with the stored order.
			if(order != null){
				order.setOrderStatus(2);
				checkOrderDone(order);
			}else{
				UniSdkUtils.e(TAG,"order null");
			}
		}

		// 用户退出支付流程，当前订单置为失败
		@Subscribe(event = 8)
		private void onPayUserExit(OrderInfo orderInfo) {
			if(order != null){
				// Status 3 is set first because the log entry below records the order's status as
				// unisdk_code, giving "3".
				order.setOrderStatus(3);
				JSONObject extraJson = new JSONObject();
				try {
					extraJson.putOpt("func", "payCallback.onFinish");
					extraJson.putOpt("step", "checkOrderDone");
					extraJson.putOpt("unisdk_code", "" + order.getOrderStatus());
				} catch (JSONException e) {
					UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
				}
				
				saveClientLog(null, extraJson.toString());
				checkOrderDone(order);
			}else{
				// With no stored order there is nothing to finish, so only a failure log entry is
				// written and no checkOrderDone callback fires.
				UniSdkUtils.e(TAG,"order null");
				
				//没有当前订单时只记录失败日志
				JSONObject extraJson = new JSONObject();
				try {
					extraJson.putOpt("func", "payCallback.onFinish");
					extraJson.putOpt("step", "checkOrderDone");
					extraJson.putOpt("unisdk_code", "3");
					extraJson.putOpt("raw_msg", "order null");
				} catch (JSONException e) {
					UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
				}
				
				saveClientLog(null, extraJson.toString());
			}

		}
	};

	@Override
	public void init(OnFinishInitListener initListener) {
		// When the activity is relaunched with FLAG_ACTIVITY_BROUGHT_TO_FRONT it is finished at
		// once, and init returns before registering the receiver or calling initListener, leaving
		// VERIFY_TYPE at 1 and mRepeatCreate true.
		if( ((Activity)myCtx).getIntent() != null && ( ((Activity)myCtx).getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 )
		{
			UniSdkUtils.d(TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
			//app在后台的时候执行此处
			mRepeatCreate = true;
			setPropInt("VERIFY_TYPE", 1);
			((Activity)myCtx).finish();
			return;
		}
		//显示退出界面
		setPropInt("FEATURE_EXIT_VIEW", 1);
		//显示退出登录功能
		setPropInt("FEATURE_HAS_LOGOUT", 1);
		// Registered before initSdk so the init result events have a receiver to reach.
		UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
		GameParamInfo gpi = new GameParamInfo();
		
		// CPID and APPID fall back to 0 when unset.
		int cpId = getPropInt("CPID", 0);
		gpi.setCpId(cpId);

		int appId = getPropInt("APPID", 0);
		UniSdkUtils.d(TAG,"cpId:"+cpId+",appId:"+appId);
		gpi.setGameId(appId);
		gpi.setServerId(0);
		gpi.setEnablePayHistory(true);
		gpi.setEnableUserChange(true);
		
		int scr = getPropInt("SCR_ORIENTATION", 2);
		UniSdkUtils.d(TAG, "ConstProp.SCR_ORIENTATION:"+scr);
		// Only values 2, 3 and 5 give landscape, and the default of 2 does too; any other value,
		// such as 1, gives portrait.
		if(scr == 2 || 
				scr == 3 || 
				scr == 5
				){
			gpi.setOrientation(UCOrientation.LANDSCAPE);
		}else{
			gpi.setOrientation(UCOrientation.PORTRAIT);
		}

		SDKParams sdkParams = new SDKParams();
		sdkParams.put("debugMode", debugMode);
		sdkParams.put("gameParams", gpi);
		
		//拉起信息优先取intent的data，没有则取extra中的"data"
		String pullupInfo = null;
		if (((Activity)myCtx).getIntent() != null) {
			pullupInfo = ((Activity)myCtx).getIntent().getDataString();
			// An intent with no data URI but a "data" extra passes that extra; with neither, null
			// is passed as pullup_info.
			if (TextUtils.isEmpty(pullupInfo)) {
				pullupInfo = ((Activity)myCtx).getIntent().getStringExtra("data");
			}
			UniSdkUtils.d(TAG, "pullupInfo:"+pullupInfo);
		}

		sdkParams.put("pullup_info", pullupInfo);
		try {
			// Stored before initSdk so the event handlers can find the listener when the result
			// arrives.
			this.initListener = initListener;
			UCGameSdk.defaultSdk().initSdk((Activity)myCtx, sdkParams);
		} catch (AliLackActivityException e) {
			UniSdkUtils.d(TAG, "initSdk:"+e.getMessage());
			// A missing-activity failure is reported synchronously with code 1 instead of through
			// event 2.
			initListener.finishInit(1);
		}
	}

	@Override
	public void setDebugMode(boolean v) {
		debugMode = v;
		UniSdkUtils.d(TAG, "setDebugMode:" + v);
	}

	@Override
	public void login() {
		try {
			// The result arrives later through events 4 and 5; either exception here fails the
			// login at once with code 10.
			UCGameSdk.defaultSdk().login((Activity)myCtx, null);
		} catch (AliLackActivityException e) {
			UniSdkUtils.d(TAG, "login AliLackActivityException:"+e.getMessage());
			resetCommonProp();
			loginDone(10);
		} catch (AliNotInitException e) {
			UniSdkUtils.d(TAG, "login AliNotInitException:" + e.getMessage());
			resetCommonProp();
			loginDone(10);
		}
	}

	@Override
	public String getLoginSession() {
		// Callers get "not_login" rather than an empty string while no login is recorded.
		String session = "not_login";
		if(hasLogin()){
			session = getPropStr("SESSION");
		}
		return session;
	}

	@Override
	public String getLoginUid() {
		String uid = "";
		if(hasLogin()){
			uid = getPropStr("UIN");
		}
		return uid;
	}

	@Override
	public Map<String, String> getJfPaylMap(com.netease.ntunisdk.base.OrderInfo orderInfo) {
		// Builds a string map with the same role and amount rules as checkOrder, but adds
		// pay_version "3", always sets accountId and signType, and carries neither cpOrderId nor
		// sign.
		Map<String, String> sdkParams = new HashMap<String, String>();

		String extInfo = getPropStr("UNISDK_EXT_INFO");
		
		String orderTxt = "";
		String roleId = getUserInfo("USERINFO_UID");
		String roleName = getUserInfo("USERINFO_NAME");
		String roleLevel = getUserInfo("USERINFO_GRADE");
		String zoneId = getUserInfo("USERINFO_HOSTID");
		String notifyUrl = getPropStr("PAY_CB_URL");
		String qrCodeParams = orderInfo.getQrCodeParams();
		// For a web payment with QR parameters, the four role fields come from that JSON instead;
		// a missing key yields "" from optString, and a parse failure keeps the getUserInfo
		// values.
		if(orderInfo.isWebPayment() && !TextUtils.isEmpty(qrCodeParams)){
			UniSdkUtils.d(TAG, "qrCodeParams="+qrCodeParams);
			try {
				JSONObject jsonRes = new JSONObject(qrCodeParams);
				roleId 		= jsonRes.optString("USERINFO_UID");
				roleName 	= jsonRes.optString("USERINFO_NAME");
				roleLevel 	= jsonRes.optString("USERINFO_GRADE");
				zoneId 		= jsonRes.optString("USERINFO_HOSTID");
			} catch (JSONException e) {
				e.printStackTrace();
				UniSdkUtils.d(TAG, "数据qrCodeParams json解析错误");
			}
		}

		sdkParams.put("pay_version", "3");
		// Every "&" is removed from the role fields, callbackInfo and accountId before they are
		// handed on.
		sdkParams.put("roleId", roleId.replace("&", ""));
		sdkParams.put("roleName", roleName.replace("&", ""));
		sdkParams.put("grade", roleLevel.replace("&", ""));

		if(!TextUtils.isEmpty(extInfo)){
			sdkParams.put("callbackInfo", extInfo.replace("&", ""));
		}
		// L10、g37 金额不补齐两位小数，并额外传serverId
		if("L10".equalsIgnoreCase(getPropStr("JF_GAMEID")) || "g37".equalsIgnoreCase(getPropStr("JF_GAMEID"))){
			float productPrice = orderInfo.getProductPrice();
			sdkParams.put("amount", Float.toString(productPrice*orderInfo.getCount()));
			sdkParams.put("serverId", zoneId);
		}else{
			float productPrice = orderInfo.getProductPrice();
			orderTxt = Float.toString(productPrice*orderInfo.getCount());
			// Forces two decimals by padding or truncating without rounding: "25.0" becomes
			// "25.00", "1.005" becomes "1.00" because ".005" is longer than three characters, and
			// a string with no dot gets ".00" appended.
			if(orderTxt.contains(".")){
				String substring = orderTxt.substring(orderTxt.indexOf("."));
				if(substring.length() > 3){
					orderTxt = orderTxt.substring(0, orderTxt.indexOf(".") + 3);
				}else if(substring.length() < 3){
					orderTxt += "0";
				}
			}else{
				orderTxt += ".00";
			}
			sdkParams.put("amount", orderTxt);
		}
		
		if (!TextUtils.isEmpty(notifyUrl)){
			sdkParams.put("notifyUrl", notifyUrl);
		}
		sdkParams.put("accountId", getPropStr("UIN").replace("&", ""));
		sdkParams.put("signType", "MD5");

		return sdkParams;
	}

	@Override
	public void checkOrder(com.netease.ntunisdk.base.OrderInfo order) {
		UniSdkUtils.d(TAG, "order:"+order.toString());
		SDKParams sdkParams = new SDKParams();
		
		String extInfo = getPropStr("UNISDK_EXT_INFO");
		
		String orderTxt = "";
		// UC账号所需参数
		String roleId = getUserInfo("USERINFO_UID");
		String roleName = getUserInfo("USERINFO_NAME");
		String roleLevel = getUserInfo("USERINFO_GRADE");
		String zoneId = getUserInfo("USERINFO_HOSTID");
		String notifyUrl = getPropStr("PAY_CB_URL");
		
		sdkParams.put("roleId", roleId.replace("&", ""));
		sdkParams.put("roleName", roleName.replace("&", ""));
		sdkParams.put("grade", roleLevel.replace("&", ""));

		if(!TextUtils.isEmpty(extInfo)){
			sdkParams.put("callbackInfo", extInfo.replace("&", ""));
		}
		// L10、g37 金额不补齐两位小数，并额外传serverId
		if("L10".equalsIgnoreCase(getPropStr("JF_GAMEID")) || "g37".equalsIgnoreCase(getPropStr("JF_GAMEID"))){
			float productPrice = order.getProductPrice();
			sdkParams.put("amount", Float.toString(productPrice*order.getCount()));
			sdkParams.put("serverId", zoneId);
		}else{
			float productPrice = order.getProductPrice();
			orderTxt = Float.toString(productPrice*order.getCount());
			if(orderTxt.contains(".")){
				String substring = orderTxt.substring(orderTxt.indexOf("."));
				if(substring.length() > 3){
					orderTxt = orderTxt.substring(0, orderTxt.indexOf(".") + 3);
				}else if(substring.length() < 3){
					orderTxt += "0";
				}
			}else{
				orderTxt += ".00";
			}
			sdkParams.put("amount", orderTxt);
		}
		
		// Payment goes ahead only when PAY_CB_URL is set; cpOrderId, accountId, signType and sign
		// are added only on this path.
		if (!TextUtils.isEmpty(notifyUrl)){
			sdkParams.put("notifyUrl", notifyUrl);
			// 游戏侧生成的订单号，即：传递的orderId
			sdkParams.put("cpOrderId", order.getOrderId().replace("&", ""));
			
			sdkParams.put("accountId", getPropStr("UIN").replace("&", ""));
			sdkParams.put("signType", "MD5");
			
			// A non-empty signature is sent as sign; otherwise the order's etc field is sent in
			// its place.
			if(!TextUtils.isEmpty(order.getSignature())){
				sdkParams.put("sign", order.getSignature()); 
			}else{
				sdkParams.put("sign", order.getOrderEtc());
			}
			try {
				// Stored before pay() so the order events can update this same object.
				this.order = order;
				UniSdkUtils.d(TAG, "sdkParams:"+sdkParams.toString());
				UCGameSdk.defaultSdk().pay((Activity)myCtx, sdkParams);
			} catch (IllegalArgumentException e) {
				UniSdkUtils.d(TAG, "checkOrder:"+e.getMessage());
				order.setOrderStatus(3);
				checkOrderDone(order);
			} catch (AliLackActivityException e) {
				UniSdkUtils.d(TAG, "checkOrder:"+e.getMessage());
				order.setOrderStatus(3);
				checkOrderDone(order);
			} catch (AliNotInitException e) {
				UniSdkUtils.d(TAG, "checkOrder:"+e.getMessage());
				order.setOrderStatus(3);
				checkOrderDone(order);
			}
		}else{
			UniSdkUtils.d(TAG, "没有设置回调地址");
			Toast.makeText(
					myCtx,
					"需要设置支付回调地址：SdkMgr.getInst().setPropStr(ConstProp.PAY_CB_URL, XXX)",
					Toast.LENGTH_SHORT).show();
			// Without a callback URL the user sees a toast, and the order fails with status 3 and
			// an error reason before any SDK call.
			order.setOrderErrReason("没有设置回调地址");
			order.setOrderStatus(3);
			checkOrderDone(order);
		}

	}

	@Override
	public void logout() {
		UniSdkUtils.d(TAG, "logout...");
		try {
			// The outcome comes back through events 13 and 14; an exception here reports failure
			// code 1 directly.
			UCGameSdk.defaultSdk().logout((Activity)myCtx, null);
		} catch (AliLackActivityException e) {
			UniSdkUtils.d(TAG, "logout exception:" +e.getMessage());
			logoutDone(1);
		} catch (AliNotInitException e) {
			UniSdkUtils.d(TAG, "logout exception:"+e.getMessage());
			logoutDone(1);
		}
	}

	@Override
	public void openManager() {
	}

	@Override
	public boolean openExitView() {
		UCGameSdk sdkInst = UCGameSdk.defaultSdk();
		try {
			// Any exception from the exit dialog is reported through openExitViewFailed, yet the
			// method still returns true in every case.
			sdkInst.exit((Activity)myCtx, null);
		} catch (Exception e) {
			UniSdkUtils.d(TAG, "openExitView exception:"+e.getMessage());
			openExitViewFailed();
		}
		return true;
	}

	@Override
	public void exit() {
		// The base exit runs first, then the receiver is unregistered and dropped, so later SDK
		// events no longer reach this object.
		super.exit();
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
		receiver = null;
	}

	@Override
	public String getChannel() {
		return CHANNEL;
	}

	@Override
	public String getSDKVersion() {
		return VER;
	}
	
	@Override
	public void upLoadUserInfo() {
		String stage = getPropStr("USERINFO_STAGE");
		UniSdkUtils.d(TAG, "stage="+stage);
		// Role data is submitted only at role creation, server entry and level-up; any other stage
		// does nothing.
		if("USERINFO_STAGE_CREATE_ROLE".equals(stage) || 
				"USERINFO_STAGE_ENTER_SERVER".equals(stage) || 
				"USERINFO_STAGE_LEVEL_UP".equals(stage)
				){
			SDKParams sdkParams = new SDKParams();
			String roleId = getUserInfo("USERINFO_UID");
			String roleName = getUserInfo("USERINFO_NAME");
			String roleLevel = getUserInfo("USERINFO_GRADE");
			String roleCTime = getUserInfo("USERINFO_ROLE_CTIME");
			String zoneId = getUserInfo("USERINFO_HOSTID");
			String zoneName = getUserInfo("USERINFO_HOSTNAME");
			UniSdkUtils.d(TAG, String.format("roleId:%s,roleName:%s,roleLevel:%s,roleCTime:%s,zoneId:%s,zoneName:%s", roleId,roleName,roleLevel,roleCTime,zoneId,zoneName));
			sdkParams.put("roleId", roleId);
			sdkParams.put("roleName", roleName);
			long roleLevelLong = 0;
			long roleCTimeLong = 0;
			// Both values must parse as long, e.g. "35"; if either fails, the method logs and
			// returns without submitting anything.
			try {
				roleLevelLong = Long.parseLong(roleLevel);
				roleCTimeLong = Long.parseLong(roleCTime);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				UniSdkUtils.e(TAG, "USERINFO_GRADE or USERINFO_ROLE_CTIME not Integer");
				return;
			}
			sdkParams.put("roleLevel", roleLevelLong);
			sdkParams.put("roleCTime", roleCTimeLong);
			sdkParams.put("zoneId", zoneId);
			sdkParams.put("zoneName", zoneName);
			
			try {
				UniSdkUtils.d(TAG, "sdkParams:"+sdkParams.toString());
				// Submission errors are only logged; no callback tells the game that the upload
				// failed.
				UCGameSdk.defaultSdk().submitRoleData((Activity)myCtx, sdkParams);
			} catch (AliNotInitException e) {
				UniSdkUtils.d(TAG, "upLoadUserInfo exception:" +e.getMessage());
			} catch (AliLackActivityException e) {
				UniSdkUtils.d(TAG, "upLoadUserInfo exception:" +e.getMessage());
			}
		}
	}

	@Override
	public String getUniSDKVersion() {
		return VER+"(2)";
	}
}
