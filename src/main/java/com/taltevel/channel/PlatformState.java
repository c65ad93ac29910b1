/*
 * Wraps the BDGameSDK library as a process-wide singleton and turns its integer result codes into
 * calls on the shared Listener interfaces. Only the first init call starts the SDK. It reads ids,
 * keys and orientation through BasePlatformState.getMeteDataByKey and creates the ad page and
 * analytics objects. After a successful SDK init it registers session-invalid and account-switch
 * listeners, which report through the stored InitListener. login, pay, logout and exit each post
 * their work to the UI thread and map SDK codes onto the listener passed in. The lifecycle methods
 * forward to the ad page, analytics and SDK using mActivity, which only init sets.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.widget.Toast;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.lk.sdk.BasePlatformState;
import com.taltevel.helper.Listener;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.Result;
import com.taltevel.helper.utils.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 百度的初始化，登录，注销，付款，退出
 * 
 */
public class PlatformState {

	private static PlatformState instance;

	/**
	 * Creates the instance lazily on the first call; every caller after that shares the same
	 * listeners and SDK objects.
	 */
	public static PlatformState getInstance() {
		if (instance == null) {
			instance = new PlatformState();
		}
		return instance;
	}

	/**
	 * Assigned only inside init's runnable; setPause, the toasts and onResume/onPause all use it.
	 */
	private Activity mActivity;

	// 百度侧边栏广告栏的对象
	public ActivityAdPage mActivityAdPage;
	// 百度统计的对象
	public ActivityAnalytics mActivityAnalytics;

	private String goodsNum = null;

	// 初始化成功、失败的回调变量
	private Listener.InitListener mInitListener = null;

	// 判断初始化是否成功，初始值为-10
	private int initResultCode = -10;

	// 是否初始化sdk
	private boolean isInit = false;

	/**
	 * Each call stores the activity and listener, so a later call replaces the listener that all
	 * SDK callbacks report to. Later calls replay the stored result: initResultCode 0 gives
	 * onInitSuccess, and any other value, including the initial -10, gives onInitFailed.
	 */
	public void init(final Activity activity, Listener.InitListener initListener) {
		// Every read and write of the init state below happens inside this runnable on the UI
		// thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mActivity = activity;
				mInitListener = initListener;
				if (!isInit) {
					Logger.d("Executor baidu initialize !");
					// Set before baiduInit runs, so a second call made while the SDK is still
					// initialising does not start it again.
					isInit = true;
					// 百度初始化
					baiduInit(activity);
				} else if (mInitListener != null) {
					Logger.d("Baidu initialized, only return result !");
					// 初始化完成后直接返回
					switch (initResultCode) {
					case 0:
						// 成功
						mInitListener.onInitSuccess(new Result.Init(false, true).toString());
						break;
					default:
						// 失败
						mInitListener.onInitFailed();
						break;
					}
				} else {
					Logger.d("InitListener is null !");
				}

			}
		});
	}

	/**
	 * 百度初始化
	 * 
	 * @param activity
	 */
	private void baiduInit(Activity activity) {
		Logger.d("baiduInit");

		String AppId_DK = BasePlatformState.getMeteDataByKey(activity, "AppId_DK");
		String AppKey_DK = BasePlatformState.getMeteDataByKey(activity, "AppKey_DK");
		// The AppId_DK/AppKey_DK pair goes to oldDKSdkSetting before the main settings object is
		// built and init is called.
		BDGameSDK.oldDKSdkSetting(AppId_DK, AppKey_DK);
		Logger.i("AppId_DK=" + AppId_DK);

		String orientation = BasePlatformState.getMeteDataByKey(activity, "LK_Orientation");
		String appid = BasePlatformState.getMeteDataByKey(activity, "AppId");
		String appkey = BasePlatformState.getMeteDataByKey(activity, "AppKey");

		Logger.i("appid=" + appid + "   orientation=" + orientation);

		BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
		// AppId must be a decimal integer string, or parseInt throws before the SDK is
		// initialised.
		mBDGameSDKSetting.setAppID(Integer.parseInt(appid));
		mBDGameSDKSetting.setAppKey(appkey);
		mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
		// Any orientation value other than exactly "landscape" selects portrait.
		if (orientation.equals("landscape")) {
			mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
		} else {
			mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
		}

		// Runs after init has stored mActivity, because setPause builds the ad page and analytics
		// from it; both exist before the SDK callback fires.
		setPause();

		// 百度sdk初始化
		BDGameSDK.init(activity, mBDGameSDKSetting, new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {

				Logger.d("init code=" + resultCode);
				// 初始化成功、失败的标记
				switch (resultCode) {
				// Both -10 and unrecognised codes report failure, or record -10 for a later init
				// call to replay when no listener is stored.
				case -10:
					// 初始化失败返回
					Logger.d("baiduInit INIT_FAIL");
					// 百度初始化回调后，调用初始化的回调函数；
					if (mInitListener != null) {
						// 失败
						mInitListener.onInitFailed();
					} else {
						// 记录失败结果，之后再调用init时返回
						initResultCode = -10;
					}

					break;
				case 0:
					// 初始化成功
					Logger.d("baiduInit INIT_SUCCESS");
					// The switch-account and session-invalid listeners are registered only on code
					// 0, so a failed init leaves neither in place.
					setChangeAccountListener(activity);
					// 设置退出登录的监听器
					setLogoutListener();
					// 调用游戏公告
					BDGameSDK.getAnnouncementInfo(activity);
					// Recording 0 here lets later init calls replay success without touching the
					// SDK.
					initResultCode = 0;
					if (mInitListener != null) {
						mInitListener.onInitSuccess(new Result.Init(false, true).toString());
					}
					break;
				default:
					Logger.d("Default baiduInit INIT_FAIL");
					// 初始化失败的回调
					if (mInitListener != null) {
						// 失败
						mInitListener.onInitFailed();
					} else {
						initResultCode = -10;
					}

					break;
				}
			}
		});

	}

	/**
	 * 设置关闭侧边通告栏的回调函数
	 */
	private void setPause() {
		Logger.d("pause.. ");
		mActivityAdPage = new ActivityAdPage(mActivity, new ActivityAdPage.Listener() {

			@Override
			public void onClose() {
				Toast.makeText(mActivity, "继续游戏", Toast.LENGTH_LONG).show();
			}
		});

		// 统计需要在onResume和onPause中调用
		mActivityAnalytics = new ActivityAnalytics(mActivity);

	}

	/**
	 * 百度设置注销登录监听
	 */
	private void setLogoutListener() {
		Logger.d("setLogoutListener");
		// Only resultCode 0 counts as a lost session: it shows a toast and reports onLogoutSuccess
		// through the InitListener; other codes are ignored.
		BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {

			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				if (resultCode == 0) {
					Toast.makeText(mActivity, "会话失效，请重新登录", Toast.LENGTH_LONG).show();
					if (mInitListener != null) {
						// 会话失效回调
						mInitListener.onLogoutSuccess();
					} else {
						Logger.d("mInitListener is null ");
					}
				}
			}
		});
	}

	/**
	 * 百度设置切换账号监听
	 */
	private void setChangeAccountListener(Activity activity) {

		// 切换账号注册
		BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				Logger.i("resultCode : " + resultCode);
				// Code 0 reports the new uid and token through onSwitchAccountSuccess, -20 only
				// logs, and -21 or any other code reports onSwitchAccountFailed(-1).
				switch (resultCode) {
				case -21:
					// 登录失败
					Logger.d("LOGIN_FAIL  : -21");
					if (mInitListener != null) {
						// 失败回调
						mInitListener.onSwitchAccountFailed(-1);
					} else {
						Logger.d("mInitListener is null !");
					}
					break;

				case -20:
					// 取消登录
					Logger.d("LOGIN_CANCEL  : -20");

					break;
				case 0:
					// 登录结束
					Logger.d("Switch finish  : 0");
					if (mInitListener != null) {
						Logger.i("mInitListener : " + mInitListener);
						// 成功回调
						mInitListener.onSwitchAccountSuccess(new Result.Login(BDGameSDK.getLoginUid(), BDGameSDK
								.getLoginAccessToken()
								+ "<SdkVersion>3.7.2").toString());
					} else {
						Logger.d("mInitListener is null !");
					}
					break;

				default:
					if (mInitListener != null) {
						// 失败回调
						mInitListener.onSwitchAccountFailed(-1);
					} else {
						Logger.d("mInitListener is null !");
					}
					break;
				}
			}
		});
	}

	/**
	 * 百度的登录逻辑
	 * 
	 * @param activity
	 */
	public void login(final Activity activity, final Listener.LoginListener listener) {
		// Codes map to: 0 gives onLoginSuccess and then shows the floating view, -20 gives
		// onLoginCancel, -21 gives onloginFailed(-1), and any other code gives
		// onloginFailed(-101), so the two failure values stay distinct.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Logger.d("login-----");
				// 登录
				BDGameSDK.login(new IResponse<Void>() {
					@Override
					public void onResponse(int resultCode, String resultDesc, Void extraData) {
						Logger.d("this resultCode is " + resultCode);
						switch (resultCode) {
						case -21:
							Logger.d("LOGIN_FAIL : -21");
							listener.onloginFailed(-1);
							break;

						case -20:
							// 取消登录
							listener.onLoginCancel();
							break;
						case 0:
							Logger.d("LOGIN_SUCCESS : 0");
							// A fixed suffix is appended to the access token before it is wrapped
							// in Result.Login, so the listener does not receive the raw SDK token.
							listener.onLoginSuccess(new Result.Login(BDGameSDK.getLoginUid(), BDGameSDK
									.getLoginAccessToken()
									+ "<SdkVersion>3.7.2").toString());
							// The floating view appears only after a successful login; exit closes
							// it again.
							BDGameSDK.showFloatView(activity);
							break;
						default:
							listener.onloginFailed(-101);
							break;
						}
					}
				});
			}
		});

	}

	/**
	 * 百度的支付逻辑
	 */
	public void pay(final Activity activity, String productName, final String customInfo, final String amount,
			String ext, final Listener.PayListener listener) {
		Logger.d("orderId :" + Helper.getOrderId());
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Logger.d("customInfo  : " + customInfo.length());
				// A customInfo longer than 32 characters places no order: the listener hears
				// that the payment failed.
				if (customInfo.length() > 32) {
					// 字符串过长，判断不超过32
					Logger.d("参数长度过长");
					listener.onPayFailed();
				} else {
					try {
						// 从ext里，读取购买的数量
						JSONObject json = new JSONObject(ext);
						goodsNum = json.optString("goodsNum");
					} catch (JSONException e) {

						e.printStackTrace();
					}
					// Server id, user id and customInfo are joined with colons; for example,
					// server 5, user 42 and info "abc" give "5:42:abc".
					String extInfo = User.serverId + ":" + User.userId + ":" + customInfo;
					Logger.d("extInfo  : " + extInfo + ",goodsNum : " + goodsNum);

					PayOrderInfo payOrderInfo = new PayOrderInfo();
					payOrderInfo.setCpUid(User.userId);
					payOrderInfo.setCooperatorOrderSerial(Helper.getOrderId());
					// goodsNum is prepended to the product name; for example, "10" and "Gem" give
					// "10Gem".
					payOrderInfo.setProductName(goodsNum + productName);
					// amount is read as whole units in a decimal string and multiplied by 100 to
					// give cents; for example, "10" gives 1000.
					payOrderInfo.setTotalPriceCent(Long.parseLong(amount) * 100);
					payOrderInfo.setRatio(10);
					payOrderInfo.setExtInfo(extInfo);

					// Result codes: 0 gives onPaySuccess, -30 gives onPayCancel, and -31, -32 or
					// any other code gives onPayFailed.
					BDGameSDK.pay(payOrderInfo, null, new IResponse<PayOrderInfo>() {
						@Override
						public void onResponse(int code, String resultDesc, PayOrderInfo extraData) {
							Logger.d("code : " + code + "resultDesc:" + resultDesc);
							switch (code) {
							case -30:
								// 支付取消
								listener.onPayCancel();
								break;
							case -31:
								listener.onPayFailed();
								break;
							case -32:
								listener.onPayFailed();
								break;

							case 0:
								Logger.d("PAY_SUCCESS : 0");
								listener.onPaySuccess(new Result.Payment().toString());
								break;
							default:
								listener.onPayFailed();
								break;
							}
						}
					});
				}
			}
		});

	}

	/**
	 * 百度的注销逻辑
	 * 
	 * @param activity
	 */
	public void logout(Activity activity, Listener.LogoutListener listener) {

		Logger.d("logout");

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The listener is told of success as soon as BDGameSDK.logout returns, with no SDK
				// result to wait for.
				BDGameSDK.logout();
				if (listener != null) {
					// 注销成功
					listener.onLogoutSuccess();
				} else {
					Logger.d("LogoutListener is null !");
				}
			}
		});

	}

	/**
	 * 百度的退出逻辑
	 * 
	 * @param activity
	 */
	public void exit(final Activity activity, final Listener.ExitListener listener) {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logger.d("exit");
				// The listener hears only onExitSuccess, and only from inside onGameExit; nothing
				// here calls onExitCancel.
				BDGameSDK.gameExit(activity, new OnGameExitListener() {

					@Override
					public void onGameExit() {
						Logger.d("onPause");
						if (mActivityAdPage != null) {
							mActivityAdPage.onPause();
						}

						if (mActivityAnalytics != null) {
							mActivityAnalytics.onPause();
						}

						// The ad page, analytics and SDK are paused and the floating view is
						// closed before the listener is told, so this work is finished even if the
						// listener ends the process.
						BDGameSDK.closeFloatView(activity);

						BDGameSDK.onPause(activity);
						listener.onExitSuccess();
					}
				});
			}
		});

	}

	/**
	 * 恢复百度广告窗口和统计
	 */
	public void onResume() {
		Logger.d("onResume");

		// The null checks cover the ad page and analytics, which exist only after init has run
		// setPause.
		if (mActivityAdPage != null) {
			mActivityAdPage.onResume();
		}

		if (mActivityAnalytics != null) {
			mActivityAnalytics.onResume();
		}
		// The SDK is resumed with mActivity, the activity that init last stored.
		BDGameSDK.onResume(mActivity);

	}

	/**
	 * 暂停百度广告窗口和统计
	 */
	public void onPause() {
		Logger.d("onPause");
		if (mActivityAdPage != null) {
			mActivityAdPage.onPause();
		}

		if (mActivityAnalytics != null) {
			mActivityAnalytics.onPause();
		}
		BDGameSDK.onPause(mActivity);

	}

	/**
	 * onStop and onDestroy reach only the ad page; analytics and the SDK get no stop or destroy
	 * call here.
	 */
	public void onStop() {
		Logger.d("onStop");
		if (mActivityAdPage != null) {
			mActivityAdPage.onStop();
		}
	}

	public void onDestroy() {
		if (mActivityAdPage != null) {
			mActivityAdPage.onDestroy();
		}
	}

}
