/*
 * A test screen that drives the PluginInterface facade from five buttons and logs every callback
 * it gets back. onCreate makes this activity the click listener for each button, then creates the
 * plugin and initialises it with a JSON config. Each click builds a JSON payload and calls the
 * matching login, pay, enter-game, exit or logout method with an anonymous listener that only
 * logs. Pause, resume and activity results are passed to the same plugin instance, so all of them
 * depend on onCreate having created it.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
	private Button mLoginButton;
	private Button mPayButton;
	private Button mExitButton;
	private Button mEnterGame;
	private Button mLogout;

	/**
	 * Created once in onCreate and shared by every click branch and lifecycle forwarder below.
	 */
	private PluginInterface mPluginInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.lk.hero.R.layout.test);

		mLoginButton = findViewById(com.lk.hero.R.id.login);
		mPayButton = findViewById(com.lk.hero.R.id.pay);
		mExitButton = findViewById(com.lk.hero.R.id.exit);
		mEnterGame = findViewById(com.lk.hero.R.id.enterGame);
		mLogout = findViewById(com.lk.hero.R.id.logout);
		// All five buttons share this activity as their listener, and onClick tells them apart by
		// view id.
		mEnterGame.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		mPayButton.setOnClickListener(this);
		mExitButton.setOnClickListener(this);
		mLogout.setOnClickListener(this);

		try {
			// The config goes over as a JSON string; with only gameId set it serialises to
			// {"gameId":"130"}.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("gameId", "130");
			mPluginInterface = new PluginInterface();
			// Besides the init result, this listener declares account-switch and logout callbacks;
			// here each one only logs.
			mPluginInterface.TALTEVELInit(this, jsonObject.toString(), new Listener.InitListener() {
				@Override
				public void onSwitchAccountSuccess(String msg) {
					Log.i("LK_Platform", "onSwitchAccountSuccess:" + msg);
				}

				@Override
				public void onSwitchAccountFailed(int code) {
					Log.i("LK_Platform", "onSwitchAccountFailed:" + code);
				}

				@Override
				public void onLogoutSuccess() {
					Log.i("LK_Platform", "onLogoutSuccess");
				}

				@Override
				public void onInitSuccess(String msg) {
					Log.i("LK_Platform", "onInitSuccess:" + msg);
				}

				@Override
				public void onInitFailed() {
					Log.i("LK_Platform", "onInitFailed:");
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are passed straight to the plugin after the framework call, so its own
		// components pause and resume with this activity.
		mPluginInterface.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPluginInterface.onResume();
	}

	@Override
	public void onClick(View v) {
		// A click from any view that matches none of the ids below falls through every branch and
		// does nothing.
		if (v.getId() == com.lk.hero.R.id.login) {
			JSONObject j = new JSONObject();
			// If the put fails, the empty object is still sent, so the login payload becomes "{}".
			try {
				j.put("loginType", "QQ");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mPluginInterface.TALTEVELLogin(this, j.toString(), new Listener.LoginListener() {
				@Override
				public void onloginFailed(int code) {
					Log.i("LK_Platform", "onloginFailed:" + code);
				}

				@Override
				public void onLoginSuccess(String msg) {
					Log.i("LK_Platform", "onLoginSuccess:" + msg);
				}

				@Override
				public void onLoginCancel() {
					Log.i("LK_Platform", "onLoginCancel:");
				}
			});
		} else if (v.getId() == com.lk.hero.R.id.pay) {

			try {
				JSONObject jsonObject = new JSONObject();
				// goodsNum is put as a string; PlatformState.pay reads a goodsNum key back out of
				// its ext JSON with optString.
				jsonObject.put("productDesc", "10蓝钻");
				jsonObject.put("goodsNum", "10");
				mPluginInterface.TALTEVELPay(this, "10", "fsafafs", "蓝钻", "123456", jsonObject.toString(),
						new Listener.PayListener() {

					@Override
					public void onPaySuccess(String msg) {
						Log.i("LK_Platform", "onPaySuccess:");

					}

					@Override
					public void onPayFailed() {
						Log.i("LK_Platform", "onPayFailed:");
					}

					@Override
					public void onPayCancel() {
						Log.i("LK_Platform", "onPayCancel:");

					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (v.getId() == com.lk.hero.R.id.exit) {
			mPluginInterface.TALTEVELExit(this, new Listener.ExitListener() {
				@Override
				public void onExitSuccess() {
					Log.i("LK_Platform", "onExitSuccess:");
					// The process ends only after the exit callback reports success; on cancel the
					// game keeps running.
					System.exit(0);
				}

				@Override
				public void onExitCancel() {
					Log.i("LK_Platform", "onExitCancel:");
				}
			});
		} else if (v.getId() == com.lk.hero.R.id.enterGame) {
			try {
				// Role and server details go as one JSON string, and every value is a string,
				// numeric ones like vipLevel and roleBalance included.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userName", "player@mail.example");
				jsonObject.put("serverId", "223990");
				jsonObject.put("vipLevel", "10");
				jsonObject.put("roleId", "11");
				jsonObject.put("roleName", "aa");
				jsonObject.put("roleLevel", "1");
				jsonObject.put("serverName", "aaa");
				jsonObject.put("roleUnion", "aa");
				jsonObject.put("roleBalance", "0");

				mPluginInterface.TALTEVELEnterGame(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (v.getId() == com.lk.hero.R.id.logout) {
			// Logout passes an empty string as its second argument and implements only the success
			// callback.
			mPluginInterface.TALTEVELLogout(this, "", new Listener.LogoutListener() {
				@Override
				public void onLogoutSuccess() {
					Log.i("LK_Platform", "onLogoutSuccess:");
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is handed to the plugin after the default handling.
		mPluginInterface.onActivityResult(requestCode, resultCode, data);
	}
}
