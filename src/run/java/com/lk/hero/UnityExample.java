package com.lk.hero;

import com.taltevel.helper.OKUnityPlayerNativeActivity;
import com.taltevel.helper.UnityPluginInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: the player starts OKUnityPlayerNativeActivity, then the game's scripts call
 * UnityPluginInterface with their object's name; "I/Unity" lines show what UnitySendMessage receives.
 * Run: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void game() {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(OKUnityPlayerNativeActivity.class).setup();

		UnityPluginInterface sdk = UnityPluginInterface.getInstance();
		sdk.TALTEVELInit("SdkListener", "");
		sdk.TALTEVELLogin("SdkListener", "");
		sdk.TALTEVELEnterGame("{\"userName\":\"player1\",\"serverId\":\"1\",\"roleId\":\"7\",\"roleName\":\"Arthur\","
				+ "\"roleLevel\":\"12\",\"vipLevel\":\"2\",\"roleUnion\":\"Round Table\",\"roleBalance\":\"300\"}");
		sdk.createRole();
		sdk.TALTEVELPay("SdkListener", "6", "order-1", "Gems", "gems60", "{\"goodsNum\":\"60\"}");
		sdk.TALTEVELLogout("SdkListener", "");
		sdk.TALTEVELExit("SdkListener");
	}
}
