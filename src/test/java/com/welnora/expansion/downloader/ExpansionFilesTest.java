/*
 * Runs the expansion-file flow end to end through AirHost. Each test puts zips in the OBB folder,
 * calls APKExpansionFiles, lets runApp drive the activity and service, and then checks the files,
 * the screen and the status events. The licensing service answers NOT_LICENSED, so any path that
 * needs a download ends on the refused screen.
 */
package com.welnora.expansion.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lordeNia.apkExpansionFiles.APKExpansionFilesExtension;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.AirHost;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFilesTest {
	private static final String REFUSED = "Download refused: Google Play does not license this copy of the app.";
	private static final String UNZIP_ERROR = "An error occurred : insufficient disk space, folder permissions...";
	private final AirHost host = new AirHost();
	private String storage;
	private String out;
	private String unzipFlags = "true";

	@Before
	public void newProcess() {
		APKDownloaderActivity.patchFile = false;
		storage = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The tests expect the unzipped trees under the "/Android/data/" folder that start passes,
		// then the package name and files/obb/.
		out = storage + "/Android/data/air.com.tony.towerdefense/files/obb/";
	}

	/** Puts the files that are given in the OBB folder and calls APKExpansionFiles for main.3 (and patch.4). */
	private void start(byte[] main, long mainSize, byte[] patch) throws Exception {
		if (main != null) {
			AirHost.putObb("main.3", main);
		}
		if (patch != null) {
			AirHost.putObb("patch.4", patch);
		}
		// The arguments are the key, main version, main size, main flag and output folder, then
		// the patch version, size and flag, which are empty when there is no patch. The patch size
		// is always the patch's real length, so it matches.
		host.call(APKExpansionFilesExtension.class.getName(), "APKExpansionFiles", "KEY", "3", "" + mainSize, unzipFlags, "/Android/data/",
				patch == null ? "" : "4", patch == null ? "" : "" + patch.length, unzipFlags);
		// Returns once the activity finishes or shows clickable views, such as the error screen's
		// buttons.
		host.runApp();
	}

	private static byte[] zip(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
				zip.write(namesAndTexts[i + 1].getBytes("UTF-8"));
			}
		}
		return bytes.toByteArray();
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(out + path).toPath()), "UTF-8");
	}

	private void click(String id) {
		host.started.findViewById(APKDownloaderActivity.getResourceId(id)).performClick();
	}

	@Test
	public void unzipsTheMainFileWithProgressThenSendsComplete() throws Exception {
		byte[] main = zip("a/1.txt", "one", "b/2.txt", "two");
		start(main, main.length, null);
		assertEquals("two", read("main/b/2.txt"));
		// With two entries out of two, 2 * 100 / 2 = 100, which is formatted as "100.00".
		assertTrue(host.screen().contains("Progress: 100.00 - %\nfile 2/2"));
		// outputDirPatch is empty because no patch pass ran.
		assertEquals(Collections.singletonList("COMPLETE getExternalStorageDirectory=" + storage + "&outputDirMain=" + out + "main/&outputDirPatch="), host.events);
		assertTrue(host.started.isFinishing());
	}

	@Test
	public void unzipsMainThenPatch() throws Exception {
		byte[] main = zip("a/1.txt", "one");
		start(main, main.length, zip("c/p.txt", "patch"));
		assertEquals("one", read("main/a/1.txt"));
		assertEquals("patch", read("patch/c/p.txt"));
		assertEquals(Collections.singletonList("COMPLETE getExternalStorageDirectory=" + storage + "&outputDirMain=" + out + "main/&outputDirPatch=" + out + "patch/"), host.events);
		assertTrue(host.started.isFinishing());
	}

	@Test
	public void filesWhoseUnzipFlagIsFalseAreNotUnzipped() throws Exception {
		unzipFlags = "false";
		byte[] main = zip("a/1.txt", "one");
		start(main, main.length, zip("c/p.txt", "patch"));
		// With both flags false, unzip(0) passes to unzip(1), which still sends COMPLETE with the
		// patch folder even though nothing was unzipped.
		assertFalse(new File(out).exists());
		assertEquals(Collections.singletonList("COMPLETE getExternalStorageDirectory=" + storage + "&outputDirMain=" + out + "main/&outputDirPatch=" + out + "patch/"), host.events);
		assertTrue(host.started.isFinishing());
	}

	@Test
	public void aFailedPatchPassRemovesBothTreesAndRetryUnzipsItAgain() throws Exception {
		byte[] main = zip("a/1.txt", "one");
		// resolveEntry rejects "../p.txt", so the patch pass fails after main has already been
		// unzipped.
		start(main, main.length, zip("../p.txt", "patch"));
		assertTrue(host.screen().contains(UNZIP_ERROR));
		// The failure deleted the main tree, and p.txt never landed above the patch folder.
		assertFalse(new File(out + "main").exists() || new File(out + "p.txt").exists());
		assertTrue(host.events.isEmpty());

		// Retry on pass 1 only re-runs unzip(1) without checking sizes, so the replaced patch is
		// used as it is.
		AirHost.putObb("patch.4", zip("c/p.txt", "patch"));
		click("id.unzipRetryButton");
		host.runApp();
		assertEquals("patch", read("patch/c/p.txt"));
		assertTrue(host.events.get(0).endsWith("&outputDirPatch=" + out + "patch/"));
	}

	@Test
	public void aMissingOrWrongSizedMainFileIsDownloadedOnlyWhenLicensed() throws Exception {
		// With no main file, the activity starts the download service, and the refused licence
		// shows the error screen.
		start(null, 10, null);
		assertTrue(host.screen().contains(REFUSED));
		click("id.unzipCloseButton");
		assertTrue(host.started.isFinishing());

		byte[] main = zip("a/1.txt", "one");
		// A main file one byte off its expected size is also sent for download, and it is never
		// unzipped.
		start(main, main.length + 1, null);
		assertTrue(host.screen().contains(REFUSED));
		assertFalse(new File(out + "main").exists());
	}

	@Test
	public void retryAfterAFailedMainPassRemovesTheTreesAndDownloadsAgain() throws Exception {
		// "a/1.txt" is written before "../x.txt" fails the main pass.
		byte[] main = zip("a/1.txt", "one", "../x.txt", "x");
		start(main, main.length, null);
		assertTrue(host.screen().contains(UNZIP_ERROR));
		// Retry on pass 0 must remove this tree before it downloads, and the licence then refuses
		// the download.
		new File(out + "main/a").mkdirs();
		click("id.unzipRetryButton");
		host.runApp();
		assertFalse(new File(out + "main").exists());
		assertTrue(host.screen().contains(REFUSED));
	}
}
