/*
 * Calls PluginInterface's TALTEVEL methods directly with recording listeners and compares the
 * ordered callback list, showing how PlatformState turns SDK result codes into listener calls.
 * Each listener method appends a short name, plus the code for switch failures, so both order and
 * mapping can be checked. setUp resets the SDK state and builds a plain Activity per test.
 */
package com.taltevel.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.gamesdk.BDGameSDK;
import com.taltevel.helper.Listener;
import com.taltevel.helper.OKUnityPlayerNativeActivity;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The result codes and rules PlatformState rests on, seen through PluginInterface's listeners. */
@RunWith(RobolectricTestRunner.class)
public class PlatformStateTest {
	private final List<String> calls = new ArrayList<>();
	private final PluginInterface plugin = new PluginInterface();
	private Activity activity;

	private final Listener.InitListener init = new Listener.InitListener() {
		public void onInitSuccess(String info) { calls.add("init " + info); }
		public void onInitFailed() { calls.add("init failed"); }
		public void onSwitchAccountSuccess(String info) { calls.add("switch"); }
		public void onSwitchAccountFailed(int code) { calls.add("switch failed " + code); }
		public void onLogoutSuccess() { calls.add("logout"); }
	};
	private final Listener.PayListener pay = new Listener.PayListener() {
		public void onPaySuccess(String result) { calls.add("paid"); }
		public void onPayFailed() { calls.add("pay failed"); }
		public void onPayCancel() { calls.add("pay cancel"); }
	};

	@Before
	public void setUp() {
		TestSupport.resetSdk();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void payCodesAndTheCustomInfoLimit() {
		// With SDK result -30 the first order is reported as cancelled; the same call with a
		// 33-character value instead of 32 is reported as failed, as the test name's custom info
		// limit.
		BDGameSDK.setPayResult(-30);
		plugin.TALTEVELPay(activity, "10", "12345678901234567890123456789012", "蓝钻", "1", "{\"goodsNum\":\"1\"}", pay);
		plugin.TALTEVELPay(activity, "10", "123456789012345678901234567890123", "蓝钻", "1", "{}", pay);

		assertEquals(List.of("pay cancel", "pay failed"), calls);
	}

	@Test
	public void laterInitReplaysTheStoredResultAndSwitchAccountCodes() {
		plugin.TALTEVELInit(activity, "", init);
		// The second init does not init again but replays the stored success to its listener.
		plugin.TALTEVELInit(activity, "", init);
		// -21 and -20 each report switch failure with -1, while -3 produces no callback, so three
		// events give two entries.
		for (int code : new int[] {-21, -20, -3}) {
			BDGameSDK.fireSwitchAccount(code);
		}
		String success = "init {\"isLogin\":false,\"isInit\":true}";
		assertEquals(List.of(success, success, "switch failed -1", "switch failed -1"), calls);
	}

	@Test
	public void failedInitIsReportedNowOrToTheNextInit() {
		Bundle metaData = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.lk.hero").applicationInfo.metaData;
		// An empty AppKey in the package's meta-data makes init fail.
		metaData.putString("AppKey", "");

		plugin.TALTEVELInit(activity, "", init);
		// Clears PlatformState so the Unity player's init below runs on fresh state.
		TestSupport.resetSdk();
		// The Unity player inits with no listener: the failure is kept for the next init.
		Robolectric.buildActivity(OKUnityPlayerNativeActivity.class).setup();
		// This init, with a listener, receives the failure kept from the listenerless one.
		plugin.TALTEVELInit(activity, "", init);

		assertEquals(List.of("init failed", "init failed"), calls);
	}
}
