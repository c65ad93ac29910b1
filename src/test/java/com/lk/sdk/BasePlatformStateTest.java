/*
 * Exercises the LK base classes under Robolectric through the channel's subclass pair: binding the
 * Unity message object name, installing the crash handler, turning each state callback into a
 * UnitySendMessage log line, reading manifest meta-data, and posting the first-run check report to
 * a local HTTP server. Each test starts from a built OKUnityPlayerNativeActivity and binds the
 * name "GameRoot", so every expected message addresses that object. The default uncaught exception
 * handler is put back and any started server stopped after each test. The check tests wait on a
 * background upload by polling for a marker file or log text.
 */
package com.lk.sdk;

import static com.taltevel.helper.TestSupport.assertLogged;
import static com.taltevel.helper.TestSupport.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lk.sdk.exception.CrashHandler;
import com.sun.net.httpserver.HttpServer;
import com.taltevel.helper.OKUnityPlayerNativeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The LK platform base classes through a channel's small pair of subclasses. */
@RunWith(RobolectricTestRunner.class)
public class BasePlatformStateTest {
	/**
	 * The process-wide singleton, so the object name bound in setUp is what its messages use.
	 */
	private final ChannelPlatformState state = ChannelPlatformState.getInstance();
	/**
	 * Captured when the test object is built, before a test replaces it, so tearDown can put it
	 * back; CrashHandler becomes the default handler and would otherwise stay for later tests.
	 */
	private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	private Activity activity;
	private HttpServer server;
	/**
	 * Request bodies the /check handler received, in arrival order; the handler runs on the
	 * server's thread, so it adds under the list's lock.
	 */
	private final List<String> reports = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Gives the tests an Activity for meta-data lookups and file paths.
		activity = Robolectric.buildActivity(OKUnityPlayerNativeActivity.class).setup().get();
		// Binds the object name that every expected UnitySendMessage line names.
		new ChannelPluginInterface().setMessageObjName("GameRoot");
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		// Only the check tests start a server; stopping it with no delay frees the fixed port for
		// the next test's serveCheck.
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, then asserts once more, so a timeout
	 * fails the test rather than passing silently.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The check server that the test asset lk-platform-config names, answering status. */
	private void serveCheck(int status) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
		server.createContext("/check", exchange -> {
			synchronized (reports) {
				reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			}
			// A length of -1 sends the status with no response body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
	}

	@Test
	public void messageNameIsBoundAndTheCrashHandlerInstalledOnce() throws Exception {
		ChannelPluginInterface plugin = new ChannelPluginInterface();
		List<Throwable> handedOn = new ArrayList<>();
		// Plays the handler that was installed before the plug-in; CrashHandler must keep it and
		// hand crashes on to it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		plugin.setMessageObjName("Other");
		plugin.setMessageObjName("Other");
		new ChannelPluginInterface().setMessageObjName("Other");
		assertEquals("Other", state.getObjName());
		// The installed default is the CrashHandler singleton itself, even after three
		// setMessageObjName calls on two plug-in objects.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

		RuntimeException crash = new RuntimeException("boom");
		CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
		// The crash reached the earlier handler exactly once.
		assertEquals(List.of(crash), handedOn);
		assertLogged("CrashHandler", "uncaught exception in");
	}

	@Test
	public void messagesReachTheNamedObject() throws Exception {
		// Seconds, the unit of time_stamp; taken before and after the calls so each stamp must
		// fall between them, e.g. before 1000 and after 1001 accept only 1000 or 1001.
		long before = System.currentTimeMillis() / 1000;
		state.onLoginFinish("u1", null);
		state.onLoginFinish(null, "t1", "\"Arthur\"");
		state.onLoginCancel();
		state.onLoginFailed();
		state.onRegisterFinish();
		state.onPrePayFinish("order-1");
		state.onPayFinish(BasePlatformState.PAY_STATUS.SUCCESS);
		state.onPayFinish(BasePlatformState.PAY_STATUS.FAILED);
		state.onPayFinish(BasePlatformState.PAY_STATUS.CANCEL);
		state.onLeavePlatform();
		state.onUserCenter();
		state.onLogoutFinish();

		long after = System.currentTimeMillis() / 1000;
		// Only the two login messages carry a time_stamp, so exactly two matches are checked.
		Matcher stamps = Pattern.compile("\"time_stamp\":\"(\\d+)\"").matcher(log("Unity"));
		for (int i = 0; i < 2; i++) {
			assertTrue(stamps.find());
			long seconds = Long.parseLong(stamps.group(1));
			assertTrue(before <= seconds && seconds <= after);
		}
		// With stamps replaced by the placeholder S the log compares exactly: a null uid or token
		// becomes an empty string, uname is JSON-escaped, the argument-less callbacks all send
		// 1307, and the pay statuses send SUCCESS 0, FAILED 1, CANCEL -1.
		String stamp = "\"time_stamp\":\"S\"";
		assertEquals("UnitySendMessage GameRoot.onLoginFinish({\"uid\":\"u1\", \"token\":\"\", " + stamp + "})\n"
				+ "UnitySendMessage GameRoot.onLoginFinish({\"uid\":\"\", \"token\":\"t1\", " + stamp + ", \"uname\":\"\\\"Arthur\\\"\"})\n"
				+ "UnitySendMessage GameRoot.onLoginCancel(1307)\n"
				+ "UnitySendMessage GameRoot.onLoginFailed(1307)\n"
				+ "UnitySendMessage GameRoot.onRegisterFinish(1307)\n"
				+ "UnitySendMessage GameRoot.onPrePayFinish(order-1)\n"
				+ "UnitySendMessage GameRoot.onPayFinish(0)\n"
				+ "UnitySendMessage GameRoot.onPayFinish(1)\n"
				+ "UnitySendMessage GameRoot.onPayFinish(-1)\n"
				+ "UnitySendMessage GameRoot.onLeavePlatform(1307)\n"
				+ "UnitySendMessage GameRoot.onUserCenter(1307)\n"
				+ "UnitySendMessage GameRoot.onLogoutFinish(1307)\n", log("Unity").replaceAll("\"time_stamp\":\"\\d+\"", stamp));

		assertEquals("hero-app-key", BasePlatformState.getMeteDataByKey(activity, "AppKey"));
		assertEquals("1000", BasePlatformState.getMeteDataByKey(activity, "AppId"));
		// A key missing from the manifest meta-data yields an empty string, not null.
		assertEquals("", BasePlatformState.getMeteDataByKey(activity, "None"));
	}

	@Test
	public void initReportsTheFirstRunOnceTheServerTakesIt() throws Exception {
		serveCheck(200);
		// The channel plug-in's init calls onInitFinish, which sends onSdkInitFinish and uploads
		// the check report in the background.
		new ChannelPluginInterface().init("{}");
		assertLogged("Unity", "GameRoot.onSdkInitFinish(1307)");

		File marker = activity.getFileStreamPath("lk-check-config");
		// The marker file is written only after the server took the report, so once it exists
		// reports holds the body.
		waitFor(marker::exists);
		JSONObject report = new JSONObject(reports.get(0));
		assertEquals("1307", report.getString("gameid"));
		assertEquals(-1161903906, report.getInt("api_id"));
		assertEquals("com.lk.hero", report.getString("package"));

		// A later start finds the marker and must post nothing; the 300 ms gives a stray upload
		// time to arrive before the count is read.
		state.onInitFinish();
		Thread.sleep(300);
		assertEquals("a later start sends nothing", 1, reports.size());
	}

	@Test
	public void aRefusedReportIsSentAgainLater() throws Exception {
		// On a 500 answer the failure is logged with the status and no marker is written, so the
		// next start reports again.
		serveCheck(500);
		state.onInitFinish();
		waitFor(() -> log("BasePlatformState").contains("upload check result failed!500"));
		assertFalse(activity.getFileStreamPath("lk-check-config").exists());
	}

	@Test
	public void pluginCheckHandsItsIdAndExtToUtils() throws Exception {
		// The id and ext passed to check show up as api_id and ext in the JSON that Utils logs.
		new ChannelPluginInterface().check(7, "ext-data");
		waitFor(() -> log("Utils").contains("\"api_id\":7,\"ext\":\"ext-data\""));
	}
}
