/*
 * Drives UpdateConfig and VersionUtil over the app's external files folder, which StorageList
 * reports after it is built with storage marked mounted; every path in the test is root plus a
 * relative name. The cases follow an update from start to end. The local version decides whether
 * the bundled raw pack is extracted, and the server list yields pack and apk names and URLs. The
 * bundle list is saved and reread, listed and stale files are removed, and assets are copied out
 * with a name filter and progress callbacks.
 */
package com.cm.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Version check and local data, on the game's assets in src/test/assets and an SD folder of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class UpdateConfigTest {
	private Activity activity;
	private String root;
	private final UpdateConfig config = new UpdateConfig();

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		new StorageList(activity);
		root = StorageList.GetSDPath();
	}

	/**
	 * Makes the parent folders first, so nested paths such as assetbundles/ClientVersion.txt can
	 * be written.
	 */
	private static void write(String path, String text) throws Exception {
		new File(path).getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(path)) {
			writer.write(text);
		}
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void localVersionDecidesWhetherToExtractTheRawPack() throws Exception {
		// With no gameDefine.txt under root yet, a new install must extract, and the raw pack is
		// named after the asset version 1.2.0.
		assertTrue("a new install extracts its raw pack", config.ReadVersionFromLocal(activity));
		assertEquals("http://127.0.0.1:8080/serverlist.xml", config.GetServerlist());
		assertEquals(root + "1.2.0.zip", config.GetRawPak());
		config.SaveClientVersion();
		assertEquals("1.2.0", read(root + "assetbundles/ClientVersion.txt"));

		// The same version already under root means the pack was extracted, so nothing is
		// extracted.
		write(root + "gameDefine.txt", "version=1.2.0\n");
		assertFalse("extracted already", config.ReadVersionFromLocal(activity));
		// A client version past the apk's also skips extraction and becomes the current version.
		write(root + "assetbundles/ClientVersion.txt", "1.3.0");
		assertFalse("updated past the apk", config.ReadVersionFromLocal(activity));
		assertEquals("1.3.0", config.GetVersion());

		write(root + "gameDefine.txt", "version=1.1.0\n");
		assertTrue("the apk brings a newer pack", config.ReadVersionFromLocal(activity));
	}

	@Test(expected = UpdateApkException.class)
	public void newInstallWithoutRawPackNeedsANewApk() throws Exception {
		// An apk holding gameDefine.txt but no raw pack is served as the only assets through a
		// wrapped context, and the read must throw.
		File apk = new File(root, "no-pack.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/gameDefine.txt"));
			zip.write("version=1.2.0\n".getBytes(StandardCharsets.UTF_8));
		}
		AssetManager assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
		config.ReadVersionFromLocal(new ContextWrapper(activity) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		});
	}

	@Test
	public void serverListTellsWhatToDownload() throws Exception {
		write(root + "gameDefine.txt", "version=1.2.0\n");
		config.ReadVersionFromLocal(activity);
		// Server version 1.3.0 against the local 1.2.0, together with a launcher version, makes
		// both a data update and an apk update due.
		config.ParseServerList(("<?xml version=\"1.0\"?><root><serverlist version=\"1.3.0\" lancherversion=\"2.0\""
				+ " updateserver=\"http://127.0.0.1/up/\" apkupdateurl=\"http://127.0.0.1/hero.apk\"/></root>").getBytes("UTF-8"));

		assertTrue(config.NeedUpdate());
		assertTrue(config.NeedUpdateApk());
		// The pack name joins the local and server versions as 1.2.0-1.3.0.zip; it is fetched from
		// updateserver and saved under root.
		assertEquals("http://127.0.0.1/up/1.2.0-1.3.0.zip", config.GetUpdatePakUrl());
		assertEquals(root + "1.2.0-1.3.0.zip", config.GetUpdatePak());
		// The apk name carries the listed launcher version 2.0, while apkupdateurl is returned
		// unchanged.
		assertEquals("http://127.0.0.1/up/1307_2.0.apk", config.GetUpdateApkUrl());
		assertEquals(root + "1307_2.0.apk", config.GetUpdateApkPath());
		assertEquals("http://127.0.0.1/hero.apk", config.GetApkUpdateUrl());

		// A list that repeats the local version and lacks the other attributes asks for neither
		// update.
		config.ParseServerList("<serverlist version=\"1.2.0\"/>".getBytes("UTF-8"));
		assertFalse(config.NeedUpdate());
		assertFalse(config.NeedUpdateApk());
	}

	@Test
	public void fileListAndRemovals() throws Exception {
		write(root + "gameDefine.txt", "version=1.2.0\n");
		config.ReadVersionFromLocal(activity);
		new File(config.GetDataPath()).mkdirs();
		// Names are kept without .as, and anything under assets/ is left out, as the reread set
		// shows.
		config.AddFileList("ui.as");
		config.AddFileList("hero/arthur");
		config.AddFileList("assets/skipped");
		config.SaveFileList();
		// Clearing the set first proves that ReadFileList restores it from the saved file.
		config.GetFileList().clear();
		config.ReadFileList();
		assertEquals(Set.of("ui", "hero/arthur"), config.GetFileList());

		write(root + "old/a.txt", "a");
		write(root + "../kept.txt", "k");
		// Paths are relative to root, one per line. A missing entry is skipped, an entry leading
		// outside root is left alone, and the list file is deleted afterwards.
		write(root + "remove.txt", "old/a.txt\nold/none.txt\n../kept.txt\n");
		config.RemoveList();
		assertFalse(new File(root + "old/a.txt").exists());
		assertTrue(new File(root + "../kept.txt").exists());
		assertFalse(new File(root + "remove.txt").exists());

		write(root + "assets/bin/Data/splash.png", "png");
		write(root + "assetbundles/ClientVersion.txt", "1.3.0");
		// The extracted assets folder and both version files are removed, and the version falls
		// back to the apk's 1.2.0.
		config.RemoveOldVersion();
		assertFalse(new File(root + "assets").exists());
		assertFalse(new File(root + "assetbundles/version.txt").exists());
		assertFalse(new File(root + "assetbundles/ClientVersion.txt").exists());
		assertEquals("1.2.0", config.GetVersion());

		write(config.GetApkPath(), "apk");
		assertEquals(root + "1307_1.0.apk", config.GetApkPath());
		config.RemoveApk();
		assertFalse(new File(config.GetApkPath()).exists());
	}

	@Test
	public void versionRules() {
		// Parts compare as numbers, so 10 beats 9, and an extra trailing part makes a version
		// larger.
		assertTrue(VersionUtil.LargerThan("1.2.10", "1.2.9"));
		assertTrue(VersionUtil.LargerThan("2.0.0", "1.9.9"));
		assertFalse(VersionUtil.LargerThan("1.2.0", "1.2.0"));
		assertFalse(VersionUtil.LargerThan("1.1.9", "1.2.0"));
		assertTrue(VersionUtil.LargerThan("1.2.0.1", "1.2.0"));
		assertEquals("hero/arthur", VersionUtil.FixBundleName("hero/arthur.as"));
		assertEquals("readme.txt", VersionUtil.FixBundleName("readme.txt"));
	}

	@Test
	public void assetsGoToTheCard() throws Exception {
		// The test assets hold two bundles, ui.as and hero/arthur.as, and the count includes files
		// in subfolders.
		assertTrue(UpdateConfig.HasBundleData(activity));
		assertTrue(UpdateConfig.HasBundleData(activity, "assetbundles/ui.as"));
		assertFalse(UpdateConfig.HasBundleData(activity, "assetbundles/none.as"));
		assertEquals(2, VersionUtil.GetAssetNumber(activity, "assetbundles"));

		VersionUtil.ExtractToSD(activity, "gameDefine.txt", root);
		assertTrue(read(root + "gameDefine.txt").startsWith("version = 1.2.0"));
		assertTrue(VersionUtil.ExistFile(root + "gameDefine.txt"));
		// ExistFile is false for a folder even though the folder exists.
		assertFalse(VersionUtil.ExistFile(root));

		HashSet<String> filter = new HashSet<String>(Set.of("ui"));
		List<String> progress = new ArrayList<>();
		IExtractorCallback callback = new IExtractorCallback() {
			public void ErrorCallback(String error) { progress.add("error"); }
			public void ProgressCallback(int current, int total) { progress.add(current + "/" + total); }
			public void ProgressFileCallback(String name) { progress.add(name); }
			public void FinishCallback() { progress.add("finish"); }
		};
		// With a folder name, the copy keeps that name in the target path; ui matches the filter
		// and is skipped.
		VersionUtil.ExtractAssetToSD(activity, "assetbundles", root + "all", filter, callback);
		assertFalse("filtered out", new File(root + "all/assetbundles/ui.as").exists());
		assertEquals("arthur", read(root + "all/assetbundles/hero/arthur.as"));

		// After this copy the filter holds hero/arthur again, so each bundle that is copied is
		// added to it.
		filter.remove("hero/arthur");
		// Without a folder name, the assetbundles contents land directly in the target.
		VersionUtil.ExtractAssetToSD(activity, root + "bundles", filter, callback);
		// No file-name callbacks appear, because these copies report only counts and finish.
		assertEquals(List.of("1/2", "2/2", "finish", "1/2", "finish"), progress);
		assertFalse("filtered out", new File(root + "bundles/ui.as").exists());
		assertEquals("arthur", read(root + "bundles/hero/arthur.as"));
		assertEquals(Set.of("ui", "hero/arthur"), filter);

		VersionUtil.DeleteFolder(new File(root + "all"));
		assertFalse(new File(root + "all").exists());
	}

	@Test
	public void installApkOpensTheInstaller() {
		// The apk file need not exist, since only the started intent is checked.
		VersionUtil.InstallApk(root + "hero.apk", activity);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(root + "hero.apk")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
