/*
 * Drives MainActivity's buttons and lifecycle under Robolectric and checks their effects in the
 * SDK's log tag, the LK_Platform listener log, toasts and User's static fields. setUp resets the
 * SDK singletons and results before building the activity, then clears the log so only what a test
 * triggers is compared. BDGameSDK's own methods set login and pay results and fire session and
 * account events.
 */
package com.taltevel.channel;

import static com.taltevel.helper.TestSupport.assertLogged;
import static com.taltevel.helper.TestSupport.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.baidu.gamesdk.BDGameSDK;
import com.lk.hero.R;
import com.taltevel.helper.TestSupport;
import com.taltevel.helper.utils.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** The test screen's buttons, lifecycle and SDK events, end to end through PluginInterface and PlatformState. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		TestSupport.resetSdk();
		// setup runs create, start and resume, which includes SDK init; its log lines are cleared
		// just after.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		ShadowLog.clear();
	}

	private void click(int id) {
		// performClick runs the button's listener synchronously, so assertions can follow at once.
		activity.findViewById(id).performClick();
	}

	@Test
	public void loginSignsInAndShowsTheFloatView() {
		click(R.id.login);

		String uid = BDGameSDK.getLoginUid();
		String token = BDGameSDK.getLoginAccessToken();
		// The success info carries the uid and token the SDK holds, the token followed by an
		// SdkVersion tag.
		assertLogged("LK_Platform", "onLoginSuccess:{\"uid\":\"" + uid + "\",\"token\":\"" + token + "<SdkVersion>3.7.2\"}");
		assertLogged("BDGameSDK", "showFloatView");
	}

	@Test
	public void payPlacesTheOrderOfTheEnteredRole() {
		// Pay builds the order from the role that enterGame stored, so that click comes first;
		// extInfo begins with the server id and the user id, and serial is 32 hex digits.
		click(R.id.enterGame);
		click(R.id.pay);

		assertLogged("BDGameSDK", "productName=10蓝钻, totalPriceCent=1000, ratio=10, extInfo=223990:player@mail.example:fsafafs}");
		assertTrue(log("BDGameSDK").matches("(?s).*cpUid=player@mail.example, serial=[0-9a-f]{32},.*"));
		// resetSdk leaves the pay result at -31, reported as failure; setPayResult(0) then gives
		// success.
		assertLogged("LK_Platform", "onPayFailed:");

		BDGameSDK.setPayResult(0);
		click(R.id.pay);
		assertLogged("LK_Platform", "onPaySuccess:");
	}

	@Test
	public void enterGameStoresAndLogsTheRole() {
		click(R.id.enterGame);

		assertEquals("player@mail.example", User.userId);
		assertEquals("10", User.roleVip);
		assertEquals("0", User.roleBalance);
		assertLogged("TALTEVEL", "roleName : aa");
		assertLogged("TALTEVEL", "serverId : 223990");
	}

	@Test
	public void logoutSignsOutOfTheSdk() {
		click(R.id.login);
		click(R.id.logout);

		assertLogged("BDGameSDK", "logout local");
		assertLogged("LK_Platform", "onLogoutSuccess:");
		// Logout clears the SDK's login uid.
		assertEquals(null, BDGameSDK.getLoginUid());
	}

	@Test
	@SuppressWarnings("removal")
	public void exitPausesClosesTheFloatViewAndEndsTheProcess() {
		// System.exit is trapped by a SecurityManager whose checkExit throws, so the JVM survives
		// and the status shows in the message; the empty checkPermission lets every other check,
		// including restoring the manager in finally, pass.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			click(R.id.exit);
			fail("the exit button ends the process");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// Before exiting the activity ends the game, pauses the ad page, analytics and SDK, and
		// closes the float view, in that order.
		assertEquals("gameExit\nActivityAdPage.onPause\nActivityAnalytics.onPause\ncloseFloatView\nonPause\n", log("BDGameSDK"));
		assertLogged("LK_Platform", "onExitSuccess:");
	}

	@Test
	public void lifecycleReachesTheAdPageAnalyticsAndSdk() {
		controller.pause().stop();
		// stop adds no SDK lines; only the pause calls appear.
		assertEquals("ActivityAdPage.onPause\nActivityAnalytics.onPause\nonPause\n", log("BDGameSDK"));

		ShadowLog.clear();
		controller.restart().resume();
		assertEquals("ActivityAdPage.onResume\nActivityAnalytics.onResume\nonResume\n", log("BDGameSDK"));
	}

	@Test
	public void sdkEventsReachTheInitListener() {
		BDGameSDK.fireSessionInvalid();
		// A session-invalid event shows a toast and reports logout to the init listener.
		assertEquals("会话失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertLogged("LK_Platform", "onLogoutSuccess");

		BDGameSDK.fireSwitchAccount(0);
		assertLogged("LK_Platform", "onSwitchAccountSuccess:{\"uid\":\"" + BDGameSDK.getLoginUid() + "\"");

		// Closing the ad page runs its listener, which shows a toast.
		PlatformState.getInstance().mActivityAdPage.close();
		assertEquals("继续游戏", ShadowToast.getTextOfLatestToast());
	}
}
