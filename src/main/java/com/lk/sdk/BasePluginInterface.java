package com.lk.sdk;

import com.lk.sdk.exception.CrashHandler;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;

/**
 * 接口基类
 */
public abstract class BasePluginInterface<T extends BasePlatformState> {
	/**
	 * Per-instance flag, so repeated setMessageObjName calls on one instance do not initialise the
	 * crash handler again.
	 */
	private boolean mCrashHandlerIsInited = false;
	/**
	 * 初始化
	 * @param json
	 */
	public abstract void init(String json);
	/**
	 * 登录
	 */
	public abstract void login(String json);
	
	/**
	 * 注册
	 */
	public void register() {
	}
	
	/**
	 * 支付
	 * @param productId
	 * @param productName
	 * @param productDesc
	 * @param price
	 * @param orderId
	 * @param serverId
	 * @param roleId
	 * @param roleName
	 * @param ext
	 */
	public abstract void pay(String productId, String productName, String productDesc, String price, 
							String orderId, String serverId, String roleId, String roleName, String ext);
	/**
	 * 退出
	 * @param json
	 */
	public abstract void logout(String json);

	/**
	 * 用户中心
	 * @param json
	 */
	public abstract void userCenter(String json);

	/**
	 * 释放资源
	 */
	public abstract void deinit();

	/**
	 * Reads T from the subclass's extends clause. A concrete subclass must name T directly, or the
	 * ParameterizedType cast throws.
	 */
	public final void setMessageObjName(String gameObjectName) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		@SuppressWarnings("unchecked")
		Class<T> mClass = (Class<T>)((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		// Requires UnityPlayer.currentActivity to be non-null on the first call.
		if(!mCrashHandlerIsInited) {
			CrashHandler crashHandler = CrashHandler.getInstance();
	    	crashHandler.init(UnityPlayer.currentActivity.getApplicationContext());
		}
		mCrashHandlerIsInited = true;
		// T must declare a public static no-argument getInstance(). A null return skips setting
		// the name without any error.
		Method method = mClass.getMethod("getInstance");
		T tObject = (T)method.invoke(null);
		if(tObject != null) {
			// getMethod finds the public final setter that T inherits from BasePlatformState.
			method = mClass.getMethod("setMessageObjName", String.class);
			//BasePlatformState基类的方法
			method.invoke(tObject, gameObjectName);
		}
	}

	/**
	 * 接入方设置sid
	 * @param sid
	 */
	public void setSid(String sid){
	}

	/**
	 * 游戏反馈
	 * @param param
	 */
	public void feedback(String param){
	}

	/**
	 * 进入bbs
	 * @param param
	 */
	public void enterBBS(String param){
	}

	/**
	 * 创建角色
	 * @param serverID
	 * @param roledata
	 */
	public void createRole(String serverID, String roledata){
	}

	/**
	 * 进入游戏
	 * @param serverID
	 * @param roledata
	 */
	public void enterGame(String serverID, String roledata){
	}

	/**
	 * 设置授权
	 * @param token
	 * @param uid
	 */
	public void setAuth(String token, String uid){
	}

	/**
	 * 实名注册
	 */
	public void realNameRegister(){
	}

	/**
	 * 查询用户信息
	 */
	public void queryUserInfo(){
	}


	//=======================反刷量处理==================
	/**
	 * 反刷量处理
	 * @param api_id
	 * @param ext
	 */
	public final void check(int api_id, String ext) {
		// Passes a null listener, so no result comes back through this call.
		Utils.check(UnityPlayer.currentActivity, api_id, ext, null);
	}
}
