package com.taltevel.helper;

import static org.junit.Assert.assertTrue;

import com.baidu.gamesdk.BDGameSDK;
import com.taltevel.channel.PlatformState;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Shared by the tests: a fresh SDK state per test, and the log lines a tag received. */
public final class TestSupport {

	/** The singletons outlive a test in Robolectric's class loader: each test starts the app anew. */
	public static void resetSdk() {
		ReflectionHelpers.setStaticField(PlatformState.class, "instance", null);
		BDGameSDK.setLoginResult(0);
		BDGameSDK.setPayResult(-31);
	}

	public static String log(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	public static void assertLogged(String tag, String text) {
		String log = log(tag);
		assertTrue("expected in log " + tag + ": " + text + "\n" + log, log.contains(text));
	}
}
