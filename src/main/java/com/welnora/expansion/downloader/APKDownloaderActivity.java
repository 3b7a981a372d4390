package com.welnora.expansion.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import com.lordeNia.apkExpansionFiles.APKExpansionFiles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Makes sure that the expansion files are in the OBB folder, has APKDownloaderService download them
 * when they are not, then unzips them into the app's folder while it shows the progress.
 */
public class APKDownloaderActivity extends Activity {
	public static int versionCode;
	public static long size;
	public static boolean mainUnzip;
	public static String outputFolder;
	public static int versionCode2;
	public static long size2;
	public static boolean patchUnzip;
	public static boolean patchFile;
	public static int numUZ;
	public static int totalUZ;
	public static String[] numListZIP;
	public static APKDownloaderActivity instance;

	// The sizes of the expected expansion files: main, then patch.
	private static long[] xAPKSizes;
	private static TextView statusText;

	public static void changeXAPKFile() {
		xAPKSizes = new long[] { size };
	}

	public static void changeXAPKFile2() {
		xAPKSizes = new long[] { size, size2 };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		statusText = new TextView(this);
		statusText.setText("Checking the expansion files...");
		setContentView(statusText);
		for (int i = 0; i < xAPKSizes.length; i++) {
			File obb = obbFile(i);
			if (!obb.isFile() || obb.length() != xAPKSizes[i]) {
				downloadMainFiles();
				return;
			}
		}
		unzip(0);
	}

	/** The expansion file as Google Play puts it in the OBB folder: 0 the main one, 1 the patch. */
	static File obbFile(int i) {
		String name = (i == 0 ? "main." + versionCode : "patch." + versionCode2) + "." + instance.getPackageName() + ".obb";
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + instance.getPackageName(), name);
	}

	private static String outputDir(int i) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + outputFolder + instance.getPackageName() + "/files/obb/" + (i == 0 ? "main/" : "patch/");
	}

	/** Unzips the main file (0) or the patch (1) on an UnzipThread; a file whose flag is false is passed over. */
	public static void unzip(int i) {
		if (!(i == 0 ? mainUnzip : patchUnzip)) {
			if (i == 0 && patchFile) {
				unzip(1);
			} else {
				APKExpansionFiles.extensionContext.dispatchStatusEventAsync("COMPLETE", "getExternalStorageDirectory=" + Environment.getExternalStorageDirectory().getAbsolutePath() + "&outputDirMain=" + outputDir(0) + "&outputDirPatch=" + (i == 1 ? outputDir(1) : ""));
				instance.finish();
			}
			return;
		}
		File zip = obbFile(i);
		ArrayList<String> files = new ArrayList<String>();
		try (ZipFile zipFile = new ZipFile(zip)) {
			for (ZipEntry entry : Collections.list(zipFile.entries())) {
				if (!entry.isDirectory()) {
					files.add(entry.getName());
				}
			}
		} catch (IOException e) {
			// UnzipThread fails on the same file and shows the error screen.
		}
		numListZIP = files.toArray(new String[0]);
		numUZ = 0;
		instance.runOnUiThread(() -> instance.setContentView(statusText));
		new UnzipThread(outputDir(i), outputFolder, instance, zip.getParent() + "/", zip.getName(), patchFile, i, outputDir(0), statusText).start();
	}

	public static void DeleteRecursive(File fileOrDirectory) {
		File[] children = fileOrDirectory.listFiles();
		if (children != null) {
			for (File child : children) {
				DeleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	public static int getResourceId(String typeAndName) {
		return APKExpansionFiles.extensionContext.getResourceId(typeAndName);
	}

	public static void downloadMainFiles() {
		instance.startService(new Intent(instance, APKDownloaderService.class));
	}

	/** Shows the error screen with a message: Retry downloads again, Close finishes. */
	static void showError(final String message) {
		instance.runOnUiThread(() -> {
			instance.setContentView(getResourceId("layout.unziperror"));
			((TextView) instance.findViewById(getResourceId("id.unzip_status"))).setText(message);
			instance.findViewById(getResourceId("id.unzipRetryButton")).setOnClickListener(view -> downloadMainFiles());
			instance.findViewById(getResourceId("id.unzipCloseButton")).setOnClickListener(view -> instance.finish());
		});
	}
}
