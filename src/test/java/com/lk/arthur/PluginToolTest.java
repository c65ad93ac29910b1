/*
 * Runs PluginTool against Robolectric shadows; each case starts from a reset SDK, a launched
 * OKUnityPlayerNativeActivity and a successful Init. The cases cover vibration patterns, the
 * keep-screen-on flag, package and process lookups, the installer intent and MAC formatting. They
 * also cover assembling a font from parts with its result codes, two copy paths that join split
 * assets, asset checks, an assembly hash and the storage broadcast from CheckSerivice.
 */
package com.lk.arthur;

import static com.taltevel.helper.TestSupport.assertLogged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Vibrator;
import android.view.WindowManager;

import com.cm.update.StorageList;
import com.taltevel.helper.OKUnityPlayerNativeActivity;
import com.taltevel.helper.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Collections;

/** The tools the Unity game calls, on the assets in src/test/assets. */
@RunWith(RobolectricTestRunner.class)
public class PluginToolTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity activity;
	private PluginTool tool;

	@Before
	public void setUp() {
		TestSupport.resetSdk();
		activity = Robolectric.buildActivity(OKUnityPlayerNativeActivity.class).setup().get();
		tool = new PluginTool();
		assertTrue(tool.Init());
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void vibrationAndKeepScreenOn() {
		Vibrator vibrator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(tool.HasViberator());
		tool.Hit();
		// The patterns have no start delay: Hit vibrates for 50 ms and HitHard for 80 ms.
		assertArrayEquals(new long[] {0, 50}, shadowOf(vibrator).getPattern());
		tool.HitHard();
		assertArrayEquals(new long[] {0, 80}, shadowOf(vibrator).getPattern());

		tool.EnableLockScreen();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void packagesProcessesApkAndMacAddress() {
		// The package check turns true once a package named com.lk.arthur is installed.
		assertFalse(tool.IsLinekong());
		PackageInfo linekong = new PackageInfo();
		linekong.packageName = "com.lk.arthur";
		shadowOf(activity.getPackageManager()).installPackage(linekong);
		assertTrue(tool.IsLinekong());

		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = "com.lk.game";
		shadowOf(am).setProcesses(Collections.singletonList(process));
		assertTrue(tool.IsRunning("com.lk.game"));
		// Process names must match in full, and a prefix is not enough.
		assertFalse(tool.IsRunning("com.lk"));
		tool.KillProcess("com.lk.game");
		// Killing goes through the package's background processes.
		assertEquals("com.lk.game", shadowOf(am).getBackgroundPackage());

		tool.InstallApk("/sdcard/hero.apk");
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/hero.apk")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// Upper case with the colons removed.
		assertEquals("0A1B2C3D4E5F", tool.GetMacAddress());
	}

	@Test
	public void checkFontJoinsTheFontPartsOrSaysWhyNot() throws Exception {
		File sd = tmp.newFolder("sdcard");
		// The static folder field is pointed at a temporary folder, so the font is written there.
		ReflectionHelpers.setStaticField(PluginTool.class, "SDCARD_FOLDER_STRING", sd.getPath() + "/");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Without registered stats the free space is too small, giving 5, which GetFontResult then
		// returns.
		assertEquals("too little free space", 5, tool.CheckFont("/fonts/msyh.ttf"));
		assertEquals(5, tool.GetFontResult());

		// Once the folder has room, the parts are joined in order, font-0 through font-6, and the
		// call returns 0.
		ShadowStatFs.registerStats(sd, 10000, 5000, 5000);
		assertEquals(0, tool.CheckFont("/fonts/msyh.ttf"));
		assertEquals("font-0;font-1;font-2;font-3;font-4;font-5;font-6;", read(new File(sd, "fonts/msyh.ttf")));

		assertTrue(new File(sd, "blocked").createNewFile());
		// A plain file named blocked stands where a folder belongs: a path that goes through it as
		// a folder gives 3, and a file directly inside it gives 2.
		assertEquals("folder can't be made", 3, tool.CheckFont("/blocked/fonts/msyh.ttf"));
		assertEquals("file can't be opened", 2, tool.CheckFont("/blocked/msyh.ttf"));
		// An activity with only system resources has no font parts, which also gives 2 and leaves
		// no file behind.
		ReflectionHelpers.setField(tool, "mActivity", new Activity() {
			@Override
			public Resources getResources() {
				return Resources.getSystem();
			}
		});
		assertEquals("no font parts", 2, tool.CheckFont("/fonts/none.ttf"));
		assertFalse(new File(sd, "fonts/none.ttf").exists());

		// Storage that is not mounted gives 1.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("no card", 1, tool.CheckFont("/fonts/msyh.ttf"));
	}

	@Test
	public void copyDataFilesJoinsSplitParts() throws Exception {
		File dest = tmp.newFolder("dest");
		// Beginning the copy already builds the folder tree, data/sub included.
		assertEquals(13, tool.BeginCopyDataFile("data", dest.getPath() + "/"));
		assertTrue(new File(dest, "data/sub").isDirectory());

		// Three calls cover the three files, and big.bin is joined from split parts into
		// 012345678910.
		assertEquals(1, tool.CopyAFile(dest.getPath() + "/"));
		assertEquals(11, tool.CopyAFile(dest.getPath() + "/"));
		assertEquals(1, tool.CopyAFile(dest.getPath() + "/"));
		tool.EndCopyDataFile();

		assertEquals("alpha", read(new File(dest, "data/a.txt")));
		assertEquals("012345678910", read(new File(dest, "data/big.bin")));
		assertEquals("beta", read(new File(dest, "data/sub/b.txt")));
	}

	@Test
	public void nativeCopyJoinsSplitParts() throws Exception {
		File dest = tmp.newFolder("dest");
		// This variant takes only the destination yet still copies the data folder, and it returns
		// -1 once no file is left.
		assertEquals(13, tool.NewBeginCopyDataFile(dest.getPath() + "/"));
		assertTrue(new File(dest, "data/sub").isDirectory());

		assertEquals(1, tool.NewCopyAFile());
		assertEquals(11, tool.NewCopyAFile());
		assertEquals(1, tool.NewCopyAFile());
		assertEquals("nothing left", -1, tool.NewCopyAFile());
		tool.NEndCopyFiles();

		assertEquals("alpha", read(new File(dest, "data/a.txt")));
		assertEquals("012345678910", read(new File(dest, "data/big.bin")));
		assertEquals("beta", read(new File(dest, "data/sub/b.txt")));
	}

	@Test
	public void copyFailsWhereTheDestinationCannotBeWritten() throws Exception {
		File java = tmp.newFolder("java");
		File jni = tmp.newFolder("jni");
		tool.BeginCopyDataFile("data", java.getPath() + "/");
		tool.NewBeginCopyDataFile(jni.getPath() + "/");
		for (File dest : new File[] {java, jni}) {
			// A folder sits where a.txt goes, and a link to /dev/full, where every write fails for
			// lack of space, replaces big.bin. Both copy paths must then return -1 for both files.
			assertTrue(new File(dest, "data/a.txt").mkdir());
			Files.createSymbolicLink(new File(dest, "data/big.bin").toPath(), Paths.get("/dev/full"));
		}

		assertEquals("a folder stands in the way", -1, tool.CopyAFile(java.getPath() + "/"));
		assertEquals("no space left", -1, tool.CopyAFile(java.getPath() + "/"));
		assertEquals(-1, tool.NewCopyAFile());
		assertEquals(-1, tool.NewCopyAFile());
		tool.NEndCopyFiles();
	}

	@Test
	public void assetsAndTheAssemblyHash() throws Exception {
		assertTrue(tool.DataExist("data"));
		assertFalse(tool.DataExist("nothing"));
		assertTrue(tool.FileExist("data/a.txt"));
		assertFalse(tool.FileExist("data/none.txt"));

		// The expected value is the MD5 of the text csharp;firstpass; as 32 lower-case hex digits,
		// with leading zeros kept.
		byte[] md5 = MessageDigest.getInstance("MD5").digest("csharp;firstpass;".getBytes(StandardCharsets.UTF_8));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), tool.GetAssemblyCSharpMD5());
		// Each byte becomes two lower-case digits with leading zeros kept: 0x0a gives 0a and 0xf0
		// gives f0.
		assertEquals("000af0ff", tool.HexEncode(new byte[] {0, 0x0a, (byte) 0xf0, (byte) 0xff}));
	}

	@Test
	public void serviceReportsTheDownloadStorageToTheReceiver() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new StorageList(activity);
		// With storage mounted, the path is the app's external files folder plus a slash.
		assertEquals(activity.getExternalFilesDir(null).getPath() + "/", StorageList.GetSDPath());
		// 40 available blocks of the shadow's 4096-byte block size, so the logged free space is
		// 163840.
		ShadowStatFs.registerStats(StorageList.GetSDPath(), 100, 50, 40);
		// The shadow only records the start, so the test runs the service itself with the recorded
		// intent.
		tool.CreateService();

		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(CheckSerivice.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(CheckSerivice.class, service).create().startCommand(0, 1);
		// Idling the main looper delivers the broadcast, whose receiver writes the log line that
		// is checked.
		ShadowLooper.idleMainLooper();

		assertLogged("Unity", "downinfo mounted=true path=" + StorageList.GetSDPath() + " free=" + 40L * 4096);
	}
}
