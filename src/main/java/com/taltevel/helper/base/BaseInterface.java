/*
 * Abstract base that channel implementations extend on the non-Unity path, where each SDK call
 * takes an Activity and reports back through a Listener interface. TALTEVELInit delegates to the
 * subclass's onInit. TALTEVELEnterGame first copies the role JSON into the static User fields,
 * then calls the overridable enterGame hook. The lifecycle and activity-result methods do nothing
 * here, so a subclass overrides only the ones it needs.
 */
package com.taltevel.helper.base;

import android.app.Activity;
import android.content.Intent;

import com.taltevel.helper.Listener;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 非Unity工程的接口基类，渠道的实现类继承它
 */
public abstract class BaseInterface {

	public void TALTEVELInit(Activity context, String customID, Listener.InitListener listener) {
		onInit(context, customID, listener);
	}

	protected abstract void onInit(Activity context, String customID, Listener.InitListener listener);

	public abstract void TALTEVELLogin(Activity context, String customInfo, Listener.LoginListener listener);

	public abstract void TALTEVELPay(Activity context, String amount, String customInfo, String productName, String productId,
			String ext, Listener.PayListener listener);

	public abstract void TALTEVELLogout(Activity context, String customInfo, Listener.LogoutListener listener);

	public abstract void TALTEVELExit(Activity context, Listener.ExitListener listener);

	/**
	 * 进入游戏，json 为角色信息
	 */
	public void TALTEVELEnterGame(String json) {
		saveRole(json);
		enterGame();
	}

	/**
	 * 把游戏传入的角色信息存进 User
	 */
	static void saveRole(String json) {
		try {
			JSONObject role = new JSONObject(json);
			// optString gives an empty string for a missing key, so absent fields overwrite User
			// with empty values; userId is read from the key userName.
			User.userId = role.optString("userName");
			User.serverId = role.optString("serverId");
			User.roleId = role.optString("roleId");
			User.roleName = role.optString("roleName");
			User.roleLevel = role.optString("roleLevel");
			User.roleVip = role.optString("vipLevel");
			User.roleUnion = role.optString("roleUnion");
			User.roleBalance = role.optString("roleBalance");
		} catch (JSONException e) {
			// Only the constructor can throw here, so on malformed JSON User keeps its previous
			// values and enterGame still runs.
			Logger.e("role info is not json: " + json);
		}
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

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
