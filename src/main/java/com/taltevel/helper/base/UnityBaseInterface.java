/*
 * Abstract base for channel implementations on the Unity path, where callers pass the name of a
 * game object instead of a listener and every result goes back as a Unity message to that object.
 * Each onXxxFinish helper uses its own name as the Unity method name and routes through send,
 * which packs the state and payload into JSON. TALTEVELEnterGame reuses BaseInterface.saveRole, so
 * both paths fill the same User fields.
 */
package com.taltevel.helper.base;

import com.taltevel.helper.utils.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity工程的接口基类，结果经由 UnityPlayer.UnitySendMessage 发给游戏中名为 gameObj 的对象
 */
public abstract class UnityBaseInterface {

	public enum State {
		SUCCESS, FAILED, CANCEL
	}

	public void TALTEVELInit(String gameObj, String customID) {
		onInit(gameObj, customID);
	}

	protected abstract void onInit(String gameObj, String customID);

	public abstract void TALTEVELLogin(String gameObj, String customInfo);

	public abstract void TALTEVELPay(String gameObj, String amount, String customInfo, String productName, String productId,
			String ext);

	public abstract void TALTEVELLogout(String gameObj, String customInfo);

	public abstract void TALTEVELExit(String gameObj);

	/**
	 * 进入游戏，json 为角色信息
	 */
	public void TALTEVELEnterGame(String json) {
		BaseInterface.saveRole(json);
		enterGame();
	}

	protected void enterGame() {
		Logger.d("enterGame");
	}

	public void createRole() {
		Logger.d("createRole");
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	protected void onInitFinish(State state, String gameObj, Object msg) {
		send("onInitFinish", state, gameObj, msg);
	}

	protected void onLoginFinish(State state, String gameObj, Object msg) {
		send("onLoginFinish", state, gameObj, msg);
	}

	protected void onSwitchAccountFinish(State state, String gameObj, Object msg) {
		send("onSwitchAccountFinish", state, gameObj, msg);
	}

	protected void onPayFinish(State state, String gameObj, Object msg) {
		send("onPayFinish", state, gameObj, msg);
	}

	protected void onLogoutFinish(State state, String gameObj, Object msg) {
		send("onLogoutFinish", state, gameObj, msg);
	}

	protected void onExitFinish(State state, String gameObj, Object msg) {
		send("onExitFinish", state, gameObj, msg);
	}

	/**
	 * 发给 Unity 的消息为 {"state":"SUCCESS","msg":...}
	 */
	private void send(String method, State state, String gameObj, Object msg) {
		JSONObject json = new JSONObject();
		try {
			json.put("state", state.name());
			// Android's JSONObject.put with a null value removes the key, so a null msg leaves the
			// game only the state.
			json.put("msg", msg);
		} catch (JSONException e) {
			Logger.e(e.toString());
		}
		// The message is sent even after a failed put, carrying whichever keys were set before it.
		UnityPlayer.UnitySendMessage(gameObj, method, json.toString());
	}
}
