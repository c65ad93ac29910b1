/*
 * Holds the callback interfaces the non-Unity path uses to return SDK results to the game, one per
 * BaseInterface call; some failures carry an int reason code and others carry none.
 */
package com.taltevel.helper;

/**
 * 回调接口，SDK 的结果经由这些接口返回给游戏
 */
public class Listener {

	public interface InitListener {
		void onInitSuccess(String user_info);

		void onInitFailed();

		void onSwitchAccountSuccess(String customInfo);

		void onSwitchAccountFailed(int reason_code);

		void onLogoutSuccess();
	}

	public interface LoginListener {
		void onLoginSuccess(String user_info);

		void onloginFailed(int reason_code);

		void onLoginCancel();
	}

	public interface PayListener {
		void onPaySuccess(String result);

		void onPayFailed();

		void onPayCancel();
	}

	public interface ExitListener {
		void onExitSuccess();

		void onExitCancel();
	}

	public interface LogoutListener {
		void onLogoutSuccess();
	}
}
