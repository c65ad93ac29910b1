/*
 * Bridge for Unity games: each SDK call goes to the PlatformState singleton with
 * UnityPlayer.currentActivity as the activity and an anonymous listener. That listener turns every
 * outcome into an onXxxFinish call carrying a State value, the gameObj the caller supplied, and a
 * payload: a result string, an int reason code, or an empty string when the channel gives nothing.
 * Resume, pause and stop are forwarded after the base class runs, and enterGame logs the role
 * fields held in User.
 */
package com.taltevel.helper;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.base.UnityBaseInterface;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;
import com.unity3d.player.UnityPlayer;

/**
 * 用于Unity工程使用的接口，调用sdk相关的方法
 */
public class UnityPluginInterface extends UnityBaseInterface {

	// 实例化本类的单例对象.

	private static UnityPluginInterface instance = null;

	/**
	 * Creates the instance lazily on the first call; later calls return the same object.
	 */
	public static UnityPluginInterface getInstance() {
		if (instance == null) {
			instance = new UnityPluginInterface();
		}
		return instance;
	}

	/**
	 * 初始化SDK
	 * 
	 * @param gameObj
	 */
	@Override
	protected void onInit(final String gameObj, String customID) {
		// gameObj is final so the anonymous listener can capture it; every callback reports with
		// the gameObj given to this init call, even one that fires much later, such as an account
		// switch.
		PlatformState.getInstance().init(UnityPlayer.currentActivity, new Listener.InitListener() {

			@Override
			public void onSwitchAccountSuccess(String customInfo) {
				Logger.i("onSwitch :" + customInfo);
				onSwitchAccountFinish(State.SUCCESS, gameObj, customInfo);
			}

			@Override
			public void onSwitchAccountFailed(int reason_code) {
				// A failure reports the channel's int reason code rather than a string.
				onSwitchAccountFinish(State.FAILED, gameObj, reason_code);
			}

			@Override
			public void onLogoutSuccess() {
				// A logout seen through the init listener is reported through onLogoutFinish, the
				// same as TALTEVELLogout.
				onLogoutFinish(State.SUCCESS, gameObj, "");
			}

			@Override
			public void onInitSuccess(String user_info) {
				onInitFinish(State.SUCCESS, gameObj, user_info);
			}

			@Override
			public void onInitFailed() {
				// Init failure carries no detail, so an empty string is sent.
				onInitFinish(State.FAILED, gameObj, "");
			}
		});
	}

	/**
	 * 退出
	 * 
	 * @param gameObj
	 */
	@Override
	public void TALTEVELExit(final String gameObj) {
		PlatformState.getInstance().exit(UnityPlayer.currentActivity, new Listener.ExitListener() {

			@Override
			public void onExitSuccess() {
				Logger.d("onExitSuccess");
				// Success and cancel both send an empty payload; only the State differs.
				onExitFinish(State.SUCCESS, gameObj, "");
			}

			@Override
			public void onExitCancel() {
				onExitFinish(State.CANCEL, gameObj, "");
			}
		});
	}

	/**
	 * 登录，custominfo 不传给渠道
	 * 
	 * @param gameObj
	 */
	@Override
	public void TALTEVELLogin(final String gameObj, String custominfo) {
		// custominfo is not used; only the activity and the listener reach PlatformState.login.
		PlatformState.getInstance().login(UnityPlayer.currentActivity, new Listener.LoginListener() {

			@Override
			public void onloginFailed(int reason_code) {
				onLoginFinish(State.FAILED, gameObj, reason_code);
			}

			@Override
			public void onLoginSuccess(String user_info) {
				onLoginFinish(State.SUCCESS, gameObj, user_info);
			}

			@Override
			public void onLoginCancel() {
				onLoginFinish(State.CANCEL, gameObj, "");
			}
		});
	}

	/**
	 * 登出
	 */
	@Override
	public void TALTEVELLogout(final String gameObj, String customInfo) {
		// The listener has only a success callback, so logout reports SUCCESS with an empty
		// payload; customInfo is ignored.
		PlatformState.getInstance().logout(UnityPlayer.currentActivity, new Listener.LogoutListener() {

			@Override
			public void onLogoutSuccess() {
				onLogoutFinish(State.SUCCESS, gameObj, "");
			}
		});
	}

	/**
	 * 支付，productId 不传给渠道
	 * 
	 * @param gameObj
	 * @param amount: 金额
	 * @param customInfo: 自定义信息
	 * @param productName: 商品名称
	 * @param productId: 商品Id
	 * @param ext: 扩展信息
	 */
	@Override
	public void TALTEVELPay(final String gameObj, String amount, String customInfo, String productName, String productId, String ext) {

		Logger.d("productName:" + productName);
		Logger.d("customInfo:" + customInfo);
		Logger.d("amount:" + amount);
		// The arguments reach PlatformState.pay as productName, customInfo, amount, ext, an order
		// that differs from this method's parameters, and productId is not forwarded.
		PlatformState.getInstance().pay(UnityPlayer.currentActivity, productName, customInfo, amount, ext, new Listener.PayListener() {

			@Override
			public void onPaySuccess(String result) {
				onPayFinish(State.SUCCESS, gameObj, result);
			}

			@Override
			public void onPayFailed() {
				// Failure and cancel carry no detail, so their payload is empty; only success
				// returns the channel's result string.
				onPayFinish(State.FAILED, gameObj, "");
			}

			@Override
			public void onPayCancel() {
				onPayFinish(State.CANCEL, gameObj, "");

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		PlatformState.getInstance().onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		PlatformState.getInstance().onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		PlatformState.getInstance().onStop();
	}

	@Override
	public void createRole() {
		super.createRole();
		Logger.d("CreateRoleParams  :");
	}

	/**
	 * 输出当前角色信息
	 */
	@Override
	protected void enterGame() {
		super.enterGame();
		// The User fields are static, so this logs the values last stored there, after
		// super.enterGame has run.
		Logger.d("userId : " + User.userId);
		Logger.d("serverId : " + User.serverId);
		Logger.d("roleId : " + User.roleId);
		Logger.d("roleName : " + User.roleName);
		Logger.d("roleLevel : " + User.roleLevel);
		Logger.d("roleVip : " + User.roleVip);
		Logger.d("roleUnion : " + User.roleUnion);
		Logger.d("roleBalance : " + User.roleBalance);
	}
}
