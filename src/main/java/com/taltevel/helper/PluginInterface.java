/*
 * Adapter for non-Unity games that maps BaseInterface's init, exit, login, logout and pay calls
 * onto the PlatformState singleton, passing the caller's listener through unchanged so results
 * reach the game directly. It also forwards resume, pause and stop after BaseInterface's own
 * handling, and logs the role data held in User when the game enters. getInstance creates the
 * instance on its first call and returns that same object afterwards.
 */
package com.taltevel.helper;

import android.app.Activity;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.base.BaseInterface;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

/**
 * 用于非Unity工程使用的接口，Android Studio， Eclipse 等使用此类.调用Sdk内相关方法
 */
public class PluginInterface extends BaseInterface {

	// 实例化本类的单例对象.
	private static PluginInterface instance = null;

	public static PluginInterface getInstance() {
		if (instance == null) {
			instance = new PluginInterface();
		}
		return instance;
	}

	/**
	 * 初始化SDK
	 */
	@Override
	protected void onInit(Activity context, String customID, final Listener.InitListener listener) {
		PlatformState.getInstance().init(context, listener);
	}

	/**
	 * 退出
	 */
	@Override
	public void TALTEVELExit(Activity context, final Listener.ExitListener listener) {
		PlatformState.getInstance().exit(context, listener);
	}

	/**
	 * 登录，customInfo 不传给渠道
	 */
	@Override
	public void TALTEVELLogin(Activity context, String customInfo, final Listener.LoginListener listener) {
		// customInfo is ignored here; PlatformState.login gets only the activity and the listener.
		PlatformState.getInstance().login(context, listener);
	}

	/**
	 * 登出
	 */
	@Override
	public void TALTEVELLogout(Activity context, String customInfo, final Listener.LogoutListener listener) {
		PlatformState.getInstance().logout(context, listener);
	}

	/**
	 * 支付，productId 不传给渠道
	 * 
	 * @param amount: 金额
	 * @param customInfo: 自定义信息
	 * @param productName: 商品名称
	 * @param productId: 商品Id
	 * @param ext: 扩展信息
	 */
	@Override
	public void TALTEVELPay(Activity context, String amount, String customInfo, String productName, String productId, String ext,
			final Listener.PayListener listener) {

		Logger.d("productName:" + productName);
		Logger.d("customInfo:" + customInfo);
		Logger.d("amount:" + amount);

		// PlatformState.pay takes productName, customInfo and amount in that order, which differs
		// from this method's parameter order, and productId is dropped.
		PlatformState.getInstance().pay(context, productName, customInfo, amount, ext, listener);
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
		// The User fields are static, so this logs whatever was last stored there, after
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
