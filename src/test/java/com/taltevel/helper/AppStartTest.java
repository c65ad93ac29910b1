/*
 * Checks app start-up: the Application registers itself with the SDK, and OKGameLauncherActivity
 * either shows a portrait splash and after a delay opens MainActivity, or, when relaunched with
 * extras, forwards them to MainActivity at once with reorder-to-front; both paths finish the
 * launcher. The last test checks that building MainActivity inits the SDK with the manifest's app
 * id and reports success to the listener log.
 */
package com.taltevel.helper;

import static com.taltevel.helper.TestSupport.assertLogged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.taltevel.channel.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		TestSupport.resetSdk();
	}

	@Test
	public void applicationHandsItselfToTheSdk() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof OKApplication);
		assertLogged("BDGameSDK", "initApplication com.taltevel.helper.OKApplication");
	}

	@Test
	public void launcherShowsTheSplashThenOpensTheTestScreen() {
		// The package manager's launch intent, as a home-screen launcher sends it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lk.hero");
		ActivityController<OKGameLauncherActivity> launcher = Robolectric.buildActivity(OKGameLauncherActivity.class, launch).setup();
		ShadowActivity shadow = shadowOf(launcher.get());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, launcher.get().getRequestedOrientation());
		// Nothing starts before the splash delay runs out.
		assertNull(shadow.getNextStartedActivity());

		// Running the main looper 2000 ms ahead fires the delayed start.
		ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);

		Intent next = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertNull(next.getAction());
		assertTrue(launcher.get().isFinishing());
	}

	@Test
	public void relaunchWithExtrasBringsTheGameToTheFront() {
		Intent relaunch = new Intent(Intent.ACTION_VIEW).putExtra("from", "push")
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Only create is run: on this path MainActivity is started from onCreate.
		ActivityController<OKGameLauncherActivity> launcher = Robolectric.buildActivity(OKGameLauncherActivity.class, relaunch).create();

		Intent next = shadowOf(launcher.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Exactly reorder-to-front; the incoming new-task and single-top flags are not carried
		// over, but the extras are.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
		assertEquals("push", next.getStringExtra("from"));
		assertTrue(launcher.get().isFinishing());
	}

	@Test
	public void testScreenInitReachesTheSdk() {
		Robolectric.buildActivity(MainActivity.class).setup();

		assertLogged("BDGameSDK", "init appId=1000 success");
		assertLogged("LK_Platform", "onInitSuccess:{\"isLogin\":false,\"isInit\":true}");
	}
}
