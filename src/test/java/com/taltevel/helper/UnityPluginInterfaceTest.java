/*
 * Runs both Unity activities and the UnityPluginInterface singleton under Robolectric and compares
 * the SDK log and UnitySendMessage output. A shadow sends NativeActivity's onCreate and onDestroy
 * to Activity's own through a reflector, so the activity builds without native setup. Both
 * activities must log the same ordered LIFECYCLE sequence. The game-call test replays init, login
 * under several result codes, pay, account events, logout and exit, each answered to GameRoot as a
 * JSON object with state and msg.
 */
package com.taltevel.helper;

import static com.taltevel.helper.TestSupport.assertLogged;
import static com.taltevel.helper.TestSupport.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import com.baidu.gamesdk.BDGameSDK;
import com.taltevel.helper.utils.User;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Both Unity activities, and the Unity game's calls coming back through UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnityPluginInterfaceTest.ShadowNativeActivity.class)
public class UnityPluginInterfaceTest {

	/** Robolectric can't start a NativeActivity: its onCreate and onDestroy run Activity's own. */
	@Implements(NativeActivity.class)
	public static class ShadowNativeActivity extends ShadowActivity {
		@RealObject
		private NativeActivity real;

		@Implementation
		protected void onCreate(Bundle savedInstanceState) {
			// @Direct calls Activity's implementation instead of NativeActivity's override.
			reflector(ActivityReflector.class, real).onCreate(savedInstanceState);
		}

		@Implementation
		protected void onDestroy() {
			reflector(ActivityReflector.class, real).onDestroy();
		}
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onCreate(Bundle savedInstanceState);

		@Direct
		void onDestroy();
	}

	@Before
	public void setUp() {
		TestSupport.resetSdk();
	}

	/**
	 * Expected order for setup then pause, stop and destroy: SDK setting, init and announcement on
	 * create, resume and pause for ad page, analytics and SDK, then only ad page stop and destroy.
	 */
	private static final String LIFECYCLE = "oldDKSdkSetting 2000\ninit appId=1000 success\ngetAnnouncementInfo\n"
			+ "ActivityAdPage.onResume\nActivityAnalytics.onResume\nonResume\n"
			+ "ActivityAdPage.onPause\nActivityAnalytics.onPause\nonPause\n"
			+ "ActivityAdPage.onStop\nActivityAdPage.onDestroy\n";

	@Test
	public void unityPlayerActivityInitsTheSdkAndForwardsItsLifecycle() {
		// Cleared before building so the create-time lines are compared too.
		ShadowLog.clear();
		ActivityController<OKUnityPlayerNativeActivity> unity = Robolectric.buildActivity(OKUnityPlayerNativeActivity.class).setup();
		// Building the activity makes it UnityPlayer.currentActivity.
		assertSame(unity.get(), UnityPlayer.currentActivity);
		unity.pause().stop().destroy();
		assertEquals(LIFECYCLE, log("BDGameSDK"));
	}

	@Test
	public void nativeActivityInitsTheSdkAndForwardsItsLifecycle() {
		ShadowLog.clear();
		Robolectric.buildActivity(OKUnityPlayerActivity.class).setup().pause().stop().destroy();
		assertEquals(LIFECYCLE, log("BDGameSDK"));
	}

	@Test
	public void gameCallsComeBackToTheNamedObject() {
		// Built first so UnityPlayer.currentActivity is set before the plug-in calls.
		Robolectric.buildActivity(OKUnityPlayerNativeActivity.class).setup();
		UnityPluginInterface unity = UnityPluginInterface.getInstance();

		unity.TALTEVELInit("GameRoot", "");
		// msg holds the listener's info string, escaped as a JSON string.
		assertLogged("Unity", "GameRoot.onInitFinish({\"state\":\"SUCCESS\",\"msg\":\"{\\\"isLogin\\\":false,\\\"isInit\\\":true}\"})");

		unity.TALTEVELLogin("GameRoot", "");
		assertLogged("Unity", "GameRoot.onLoginFinish({\"state\":\"SUCCESS\",\"msg\":\"{\\\"uid\\\":\\\"" + BDGameSDK.getLoginUid());
		// Login codes map as -21 to FAILED with -1, -5 to FAILED with -101, and -20 to CANCEL with
		// empty msg.
		BDGameSDK.setLoginResult(-21);
		unity.TALTEVELLogin("GameRoot", "");
		assertLogged("Unity", "GameRoot.onLoginFinish({\"state\":\"FAILED\",\"msg\":-1})");
		BDGameSDK.setLoginResult(-5);
		unity.TALTEVELLogin("GameRoot", "");
		assertLogged("Unity", "GameRoot.onLoginFinish({\"state\":\"FAILED\",\"msg\":-101})");
		BDGameSDK.setLoginResult(-20);
		unity.TALTEVELLogin("GameRoot", "");
		assertLogged("Unity", "GameRoot.onLoginFinish({\"state\":\"CANCEL\",\"msg\":\"\"})");

		// Price 6 and goodsNum 60 give productName 60Gems and 600 cents; the pay result -31 left
		// by resetSdk answers FAILED.
		unity.TALTEVELPay("GameRoot", "6", "order-7", "Gems", "p1", "{\"goodsNum\":\"60\"}");
		assertLogged("BDGameSDK", "productName=60Gems, totalPriceCent=600");
		assertLogged("Unity", "GameRoot.onPayFinish({\"state\":\"FAILED\",\"msg\":\"\"})");

		BDGameSDK.fireSwitchAccount(0);
		assertLogged("Unity", "GameRoot.onSwitchAccountFinish({\"state\":\"SUCCESS\"");
		BDGameSDK.fireSessionInvalid();
		unity.TALTEVELLogout("GameRoot", "");
		// The session-invalid event and the explicit logout each send one SUCCESS, so splitting on
		// the message yields three parts, two matches.
		assertEquals(2, log("Unity").split("GameRoot.onLogoutFinish\\(\\{\"state\":\"SUCCESS\",\"msg\":\"\"\\}\\)").length - 1);

		unity.TALTEVELExit("GameRoot");
		assertLogged("Unity", "GameRoot.onExitFinish({\"state\":\"SUCCESS\",\"msg\":\"\"})");
	}

	@Test
	public void enterGameAndCreateRoleStoreAndLogTheRole() {
		// User.userId comes from userName and roleVip from vipLevel.
		UnityPluginInterface.getInstance().TALTEVELEnterGame("{\"userName\":\"u1\",\"serverId\":\"s2\",\"roleName\":\"Arthur\",\"vipLevel\":\"3\"}");
		UnityPluginInterface.getInstance().createRole();

		assertEquals("u1", User.userId);
		assertEquals("3", User.roleVip);
		assertLogged("TALTEVEL", "roleName : Arthur");
		assertLogged("TALTEVEL", "CreateRoleParams  :");
	}
}
