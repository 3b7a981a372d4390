/*
 * Extracts one expansion zip on a background thread and hands control to the next stage when done.
 * Each file entry increments a static counter on APKDownloaderActivity, and progress text is
 * posted to the UI thread. After stage 0 with no patch, or after stage 1, it removes the extract
 * folder, sends COMPLETE with the output paths and finishes the activity. After stage 0 with a
 * patch, it calls unzip(1) to start the patch stage. On an IOException it deletes the main and
 * patch folders and shows an error screen with retry and close buttons.
 */
package com.welnora.expansion.downloader;

import android.app.Activity;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordeNia.apkExpansionFiles.APKExpansionFiles;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class UnzipThread extends Thread {
	private final String path;
	private final String zipName;
	private final String outputDirMain;
	private final String initialOutputDir;
	private final int unzipIndex;
	private final String outputFolder;
	private final Boolean patchFile;
	private final Activity activity;
	private final TextView statusProgress;
	UnzipThread(String initialOutputDir, String outputFolder, Activity activity, String path, String zipName, Boolean patchFile, int unzipIndex, String outputDirMain, TextView statusProgress) {
		this.path = path;
		this.zipName = zipName;
		this.activity = activity;
		this.patchFile = patchFile;
		this.unzipIndex = unzipIndex;
		this.outputFolder = outputFolder;
		this.outputDirMain = outputDirMain;
		this.initialOutputDir = initialOutputDir;
		this.statusProgress = statusProgress;
	}	

	/**
	 * Rejects entries whose canonical path leaves outputDir. For example, with outputDir
	 * "/x/out/", the entry "../a" resolves to "/x/a" and throws. A name that resolves to the
	 * folder itself is accepted. outputDir must end with a separator, because the name is appended
	 * directly.
	 */
	private static File resolveEntry(String outputDir, String filename) throws IOException {
		String basePath = new File(outputDir).getCanonicalPath();
		File target = new File(outputDir + filename);
		String targetPath = target.getCanonicalPath();
		if(!targetPath.equals(basePath) && !targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
			throw new IOException("Zip entry outside of output directory: " + filename);
		}
		return target;
	}


	@Override
	public void run() {
		int i;
		String outputDir = this.initialOutputDir;
		ZipInputStream inputStream = null;
		try {
			// This extract folder exists only while the archive is extracted; the completion
			// branch deletes it.
			File outF = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + this.outputFolder + this.activity.getPackageName() + "/files/obb/extract/");
			if(!outF.exists()) {
				outF.mkdirs();
			}
			inputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(this.path + this.zipName)));
			byte[] buffer = new byte[1024];
			while(true) {
				ZipEntry entry = inputStream.getNextEntry();
				if(entry == null) {
					break;
				}
				if(!entry.isDirectory()) {
					// The counter is static, so its count continues across the main and patch
					// stages, and the total is taken from numListZIP.
					++APKDownloaderActivity.numUZ;
					// The posted task reads the shared counters when it runs, so it may show a
					// count later than this entry.
					this.activity.runOnUiThread(new Runnable() {
						public void run() {
							StringBuilder progressText = new StringBuilder("Progress: ");
							APKDownloaderActivity.totalUZ = APKDownloaderActivity.numListZIP.length;
							progressText.append(new DecimalFormat("0.00").format(APKDownloaderActivity.numUZ * 100 / APKDownloaderActivity.totalUZ)).append(" - ").append("%").append("\n").append("file ").append(APKDownloaderActivity.numUZ).append("/").append(APKDownloaderActivity.totalUZ);
							statusProgress.setText(progressText.toString());
						}
					});
				}
				String filename = entry.getName();
				// Directory entries are checked too, so no mkdirs call can reach outside
				// outputDir.
				File entryFile = resolveEntry(outputDir, filename);
				if(entry.isDirectory()) {
					entryFile.mkdirs();
				} else {
					// Parents are created here because an archive may list a file without a
					// separate entry for its folder.
					if(!entryFile.getParentFile().exists()) {
						entryFile.getParentFile().mkdirs();
					}
					FileOutputStream outputStream = new FileOutputStream(entryFile);
					// finally closes the file even when a write throws, before the error path
					// deletes the folders.
					try {
					while(true) {
						i = inputStream.read(buffer);
						if(i == -1) {
							break;
						}
						outputStream.write(buffer, 0, i);
					}
					} finally {
					outputStream.close();
					}
					// Closing the entry moves the stream to the next entry's data for
					// getNextEntry.
					inputStream.closeEntry();
				}
			}
			inputStream.close();
			// Final stage: main with no patch (patchFile false, index 0) or the patch itself
			// (index 1). With patchFile true and index 0, the branch is skipped and unzip(1) runs.
			if((!this.patchFile && this.unzipIndex == 0) || this.unzipIndex == 1) {
				if(outF.exists()) {
					// File.delete removes a directory only if it is empty, so a folder that still
					// holds files stays.
					outF.delete();
				}
				
				if(this.unzipIndex == 0) {
					// In main-only completion, outputDirPatch is sent empty so the ActionScript
					// side can tell no patch was extracted.
					outputDir = "";
				}
				APKExpansionFiles.extensionContext.dispatchStatusEventAsync("COMPLETE", "getExternalStorageDirectory=" + Environment.getExternalStorageDirectory().getAbsolutePath() + "&outputDirMain=" + this.outputDirMain + "&outputDirPatch=" + outputDir);   // Call Back to Actionscript Layer with the COMPLETE event and COMPLETE message
				this.activity.finish();
				return;
			}
			// Chains the patch stage; this thread ends without dispatching anything.
			APKDownloaderActivity.unzip(1);
		}
		catch(IOException e) {
			e.printStackTrace();
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch(IOException closeError) {
				}
			}
			// Both folders are removed so a retry starts from empty output folders.
			File mainDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + this.outputFolder + this.activity.getPackageName() + "/files/obb/main/");
			if(mainDir.exists()) {
				APKDownloaderActivity.DeleteRecursive(mainDir);
			}
			File patchDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + this.outputFolder + this.activity.getPackageName() + "/files/obb/patch/");
			if(patchDir.exists()) {
				APKDownloaderActivity.DeleteRecursive(patchDir);
			}
			// Android lets only the UI thread touch views.
			this.activity.runOnUiThread(new Runnable() {
			public void run() {
			APKDownloaderActivity.instance.setContentView(APKDownloaderActivity.getResourceId("layout.unziperror"));
			TextView status = APKDownloaderActivity.instance.findViewById(APKDownloaderActivity.getResourceId("id.unzip_status"));
			status.setGravity(Gravity.CENTER);
			status.setText("An error occurred : insufficient disk space, folder permissions...\nPlease fix problems and retry");
			Button retryButton = APKDownloaderActivity.instance.findViewById(APKDownloaderActivity.getResourceId("id.unzipRetryButton"));
			retryButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// A main-stage failure downloads the main file again; a patch failure only
					// repeats the unzip at the same index.
					if(unzipIndex == 0) {
						File mainRetryDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + outputFolder + activity.getPackageName() + "/files/obb/main/");
						if(mainRetryDir.exists()) {
							APKDownloaderActivity.DeleteRecursive(mainRetryDir);
						}
						File patchRetryDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + outputFolder + activity.getPackageName() + "/files/obb/patch/");
						if(patchRetryDir.exists()) {
							APKDownloaderActivity.DeleteRecursive(patchRetryDir);
						}

						APKDownloaderActivity.downloadMainFiles();  // launch download main file
					} else {
						APKDownloaderActivity.unzip(unzipIndex);  // launch unzip
					}
				}
			});
			Button closeButton = APKDownloaderActivity.instance.findViewById(APKDownloaderActivity.getResourceId("id.unzipCloseButton"));
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Ends both the activity passed to this thread and the static downloader
					// instance.
					activity.finish();
					APKDownloaderActivity.instance.finish();
				}
			});
			}
			});
		}
	}
}
