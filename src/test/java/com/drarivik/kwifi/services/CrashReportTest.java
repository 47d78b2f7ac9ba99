/*
 * Throws an uncaught exception on a worker thread with CrashHandler installed. The handler should
 * leave a crash file and two started service intents, report then upload. Each intent is run
 * through KCrashReportService by hand, and the stub server's store shows the report request and
 * the uploaded zip. setUp points the crash and temp directories at fresh folders and installs a
 * security manager that turns System.exit into an exception, which tearDown undoes. The second
 * test checks that three crash files are kept and that a refused upload deletes none.
 */
package com.drarivik.kwifi.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drarivik.kwifi.TestApp;
import com.drarivik.kwifi.logic.crash.CrashHandler;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.stubserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** An uncaught exception: the crash file, the crash report and the dump upload. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	private LocalServer server;
	private File store;
	private File crashDir;
	private SecurityManager previous;

	@Before
	@SuppressWarnings("removal")
	public void setUp() throws Exception {
		TestApp.resetSingletons();
		store = Files.createTempDirectory("server-store").toFile();
		server = TestApp.startServer(store);
		crashDir = Files.createTempDirectory("crash").toFile();
		PreferenceStore.putString("crash_file_dir", crashDir.getPath());
		PreferenceStore.putString("tmp_dir", Files.createTempDirectory("tmp").toFile().getPath());
		CrashHandler.getInstance().init(TestApp.app());
		// The handler ends the process after reporting; the test keeps its JVM.
		previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				// Thrown on the dying worker thread, so the exit is refused and the JVM running
				// the tests survives.
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
	}

	@After
	@SuppressWarnings("removal")
	public void tearDown() {
		System.setSecurityManager(previous);
		server.stop();
	}

	private static void crashOnAWorker() throws InterruptedException {
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom on a worker");
		});
		worker.start();
		// The uncaught-exception handler runs on the worker before it ends, so after join the
		// crash file and the service starts already exist.
		worker.join();
	}

	private static List<Intent> startedServices() {
		List<Intent> intents = new ArrayList<Intent>();
		Intent intent;
		// Drains the shadow application's queue of started-service intents, in the order they were
		// started.
		while ((intent = shadowOf(TestApp.app()).getNextStartedService()) != null) {
			intents.add(intent);
		}
		return intents;
	}

	private static void run(Intent intent) {
		// onHandleIntent is called directly on the test thread, so its work has run by the time
		// this returns.
		Robolectric.buildService(KCrashReportService.class, intent).create().get().onHandleIntent(intent);
	}

	@Test
	public void aCrashIsSavedReportedAndItsDumpUploaded() throws Exception {
		crashOnAWorker();

		File[] crashes = crashDir.listFiles();
		assertEquals(1, crashes.length);
		String text = new String(Files.readAllBytes(crashes[0].toPath()));
		assertTrue(text.contains("IllegalStateException: boom on a worker"));
		assertTrue(text.contains("at com.drarivik.kwifi.services.CrashReportTest"));

		List<Intent> started = startedServices();
		assertEquals("com.drarivik.kwifi.crash.report", started.get(0).getAction());
		assertEquals("com.drarivik.kwifi.crash.upload", started.get(1).getAction());
		run(started.get(0));
		String reports = new String(Files.readAllBytes(new File(store, "crash_reports.log").toPath()));
		assertTrue(reports.contains("/Api/index?ver=1.6"));
		assertTrue(reports.contains("calc_ok=true"));

		run(started.get(1));
		File dumps = new File(store, "dumps");
		assertTrue(TestApp.waitFor(() -> dumps.isDirectory() && dumps.list().length == 1, 10000));
		try (ZipFile zip = new ZipFile(dumps.listFiles()[0])) {
			ZipEntry entry = zip.entries().nextElement();
			// The zip holds the crash file under its own name.
			assertEquals(crashes[0].getName(), entry.getName());
		}
		// After a successful upload the crash file is removed.
		assertTrue(TestApp.waitFor(() -> crashDir.list().length == 0, 5000));
	}

	@Test
	public void onlyTheNewestThreeCrashFilesStayAndARefusedUploadKeepsThem() throws Exception {
		for (String old : new String[] {"crash_1_0_20200101_000001.txt", "crash_1_0_20200101_000002.txt",
				"crash_1_0_20200101_000003.txt"}) {
			new File(crashDir, old).createNewFile();
		}
		crashOnAWorker();
		List<String> left = new ArrayList<String>(java.util.Arrays.asList(crashDir.list()));
		// Four files existed after the crash; the oldest, ending 000001, is the one removed,
		// leaving 000002, 000003 and the new file.
		assertEquals(3, left.size());
		assertTrue(left.contains("crash_1_0_20200101_000003.txt"));
		assertTrue(left.contains("crash_1_0_20200101_000002.txt"));

		server.setRefuseUploads(true);
		List<Intent> started = startedServices();
		run(started.get(1));
		Thread.sleep(1500);
		// With uploads refused, all three files stay in place.
		assertEquals(3, crashDir.list().length);
	}
}
