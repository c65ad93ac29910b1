/*
 * Tests WWWDownload and DataExtractor, which start work when constructed and report through
 * callbacks, so each case waits on a latch for at most ten seconds. A JDK HTTP server returns a
 * fixed 20-byte pack from a Range offset and records every Range header, so the tests can check
 * both full and resumed transfers. The extraction cases build small zips in a temporary folder and
 * compare the exact order of callbacks.
 */
package com.cm.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Downloads from a server on 127.0.0.1, and the unzip of a pack, each on its own thread. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Twenty ASCII bytes, so resuming at 12 leaves the last eight, cdefghij.
	 */
	private static final byte[] PACK = "0123456789abcdefghij".getBytes(StandardCharsets.US_ASCII);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	/**
	 * Holds the Range header of each request in arrival order; a request without one is recorded
	 * as the text null.
	 */
	private final List<String> ranges = new ArrayList<>();

	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pack.zip", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			// Every digit of the header is joined into the offset, so bytes=12- gives 12.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// A whole file answers 200 and a resumed one 206, each with the remaining length.
			exchange.sendResponseHeaders(range == null ? 200 : 206, PACK.length - from);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(PACK, from, PACK.length - from);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/pack.zip";
	}

	/** Collects what a download reports; resumeAt > 0 resumes, keepReading false aborts. */
	private static class Download implements IDownloadCallback {
		/**
		 * Counted down by DoneCallback or ErrorCallback, whichever comes first, which ends the
		 * wait in await.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		final int resumeAt;
		final boolean keepReading;
		String result;
		String progress;

		Download(int resumeAt, boolean keepReading) {
			this.resumeAt = resumeAt;
			this.keepReading = keepReading;
		}

		public boolean ConnectCallback(WWWDownload www) {
			// The offset is handed to WWWDownload here: 0 sent no Range header and 12 sent
			// bytes=12-, as the recorded ranges show.
			www.SetContinue(resumeAt);
			return true;
		}

		public boolean ReadCallback(byte[] bytes, int length) {
			data.write(bytes, 0, length);
			// Returning false stops the transfer, which then reports an error made of the URL and
			// the word aborted.
			return keepReading;
		}

		public void ProgressCallback(int loaded, int total, long current, long start) {
			progress = loaded + "/" + total;
		}

		public void DoneCallback(String url) {
			result = "done";
			done.countDown();
		}

		public void ErrorCallback(String url, String message) {
			result = "error " + message;
			done.countDown();
		}

		Download await() throws InterruptedException {
			// Fails the test instead of hanging when no final callback arrives within ten seconds.
			assertTrue(done.await(10, TimeUnit.SECONDS));
			return this;
		}
	}

	@Test
	public void downloadsWholeOrResumed() throws Exception {
		Download whole = new Download(0, true);
		new WWWDownload(url(), whole);
		whole.await();
		assertEquals("done", whole.result);
		assertEquals("0123456789abcdefghij", whole.data.toString("US-ASCII"));
		assertEquals("20/20", whole.progress);

		Download rest = new Download(12, true);
		new WWWDownload(url(), rest);
		rest.await();
		assertEquals("done", rest.result);
		assertEquals("cdefghij", rest.data.toString("US-ASCII"));
		// Progress counts against the whole file, so the resumed run also ends at 20/20 although
		// it received only eight bytes.
		assertEquals("20/20", rest.progress);
		assertEquals(List.of("null", "bytes=12-"), ranges);
	}

	@Test
	public void abortsAndReportsErrors() throws Exception {
		Download aborted = new Download(0, false);
		new WWWDownload(url(), aborted);
		assertEquals("error " + url() + " aborted", aborted.await().result);

		Download badUrl = new Download(0, true);
		new WWWDownload("no-such-scheme://pack.zip", badUrl);
		// The error text starts with the exception's class name, so a bad scheme shows up as
		// MalformedURLException.
		assertTrue(badUrl.await().result.startsWith("error java.net.MalformedURLException"));

		server.stop(0);
		Download refused = new Download(0, true);
		new WWWDownload(url(), refused);
		assertTrue(refused.await().result, refused.result.startsWith("error java.net.ConnectException"));
	}

	private List<String> extract(File zip, File dest) throws InterruptedException {
		List<String> calls = new ArrayList<>();
		CountDownLatch done = new CountDownLatch(1);
		new DataExtractor(zip.getPath(), dest.getPath() + "/", new IExtractorCallback() {
			// Both final callbacks release the latch, so an error case records no finish.
			public void ErrorCallback(String error) { calls.add("error"); done.countDown(); }
			public void ProgressCallback(int current, int total) { calls.add(current + "/" + total); }
			public void ProgressFileCallback(String name) { calls.add(name); }
			public void FinishCallback() { calls.add("finish"); done.countDown(); }
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return calls;
	}

	@Test
	public void extractsAPackWithProgressAndBundleNames() throws Exception {
		File zip = tmp.newFile("1.2.0-1.3.0.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// A directory entry must become a folder without counting toward the progress total of
			// three.
			out.putNextEntry(new ZipEntry("empty/"));
			for (String name : new String[] {"assetbundles/ui.as", "assets/bin/Data/splash.png", "assetbundles/hero/arthur.as"}) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes(StandardCharsets.UTF_8));
			}
		}
		File dest = tmp.newFolder("sd");

		// Only entries under assetbundles get a file callback, named without that prefix, so the
		// splash image is counted and written but not named.
		assertEquals(List.of("1/3", "ui.as", "2/3", "3/3", "hero/arthur.as", "finish"), extract(zip, dest));
		assertEquals("assets/bin/Data/splash.png", new String(Files.readAllBytes(new File(dest, "assets/bin/Data/splash.png").toPath())));
		assertTrue(new File(dest, "empty").isDirectory());
	}

	@Test
	public void missingOrBrokenPackIsAnError() throws Exception {
		File dest = tmp.newFolder("sd");
		// A missing file and twenty bytes that are not a zip each give a single error callback and
		// nothing else.
		assertEquals(List.of("error"), extract(new File(dest, "none.zip"), dest));
		File broken = tmp.newFile("broken.zip");
		Files.write(broken.toPath(), PACK);
		assertEquals(List.of("error"), extract(broken, dest));

		File outside = tmp.newFile("outside.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outside))) {
			// An entry that climbs out of the destination with .. must end in an error and leave
			// nothing in the folder above.
			out.putNextEntry(new ZipEntry("../out.txt"));
		}
		assertEquals(List.of("error"), extract(outside, dest));
		assertFalse(new File(tmp.getRoot(), "out.txt").exists());
	}
}
