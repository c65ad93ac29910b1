/*
 * Builds JSON payloads for the game by chaining put on one JSONObject; subclasses set fixed keys
 * in their constructors, and toString returns the text. A failing put is logged and skipped, so
 * the chain goes on.
 */
package com.taltevel.helper.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回给游戏的结果，toString 给出 JSON
 */
public class Result {

	private final JSONObject json = new JSONObject();

	Result put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			Logger.e(e.toString());
		}
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}

	public static class Init extends Result {
		public Init(boolean isLogin, boolean isInit) {
			put("isLogin", isLogin).put("isInit", isInit);
		}
	}

	public static class Login extends Result {
		public Login(String uid, String token) {
			put("uid", uid).put("token", token);
		}
	}

	public static class Payment extends Result {
	}
}
