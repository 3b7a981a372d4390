package com.welnora.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.licensing.LicensingService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Asks Google Play's licensing service whether this copy of the app is licensed. Only an allowed
 * answer, signed with BASE64_PUBLIC_KEY, gives the expansion files' URLs: it downloads them into
 * the OBB folder and has APKDownloaderActivity unzip them. A refused answer is shown on its screen.
 */
public class APKDownloaderService extends Service implements LicensingService.Listener {
	public static String BASE64_PUBLIC_KEY;

	private long nonce;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		nonce = new SecureRandom().nextLong();
		LicensingService.checkLicense(nonce, getPackageName(), this);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void verifyLicense(int responseCode, String signedData, String signature) {
		if (responseCode != LicensingService.LICENSED || !verified(signedData, signature)) {
			APKDownloaderActivity.showError("Download refused: Google Play does not license this copy of the app.");
			stopSelf();
			return;
		}
		// The signed data is "responseCode|nonce|package|versionCode|userId|timestamp:extras".
		final Uri extras = Uri.parse("?" + signedData.substring(signedData.indexOf(':') + 1));
		new Thread() {
			public void run() {
				try {
					String url;
					for (int i = 0; (url = extras.getQueryParameter("FILE_URL" + (i + 1))) != null; i++) {
						File obb = APKDownloaderActivity.obbFile(i);
						obb.getParentFile().mkdirs();
						try (InputStream in = new URL(url).openStream()) {
							Files.copy(in, obb.toPath(), StandardCopyOption.REPLACE_EXISTING);
						}
					}
					APKDownloaderActivity.unzip(0);
				} catch (Exception e) {
					APKDownloaderActivity.showError("Download failed: " + e);
				}
				stopSelf();
			}
		}.start();
	}

	/** The answer must be signed with BASE64_PUBLIC_KEY and be for this check's nonce and this app. */
	private boolean verified(String signedData, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT))));
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT)) && signedData.startsWith(LicensingService.LICENSED + "|" + nonce + "|" + getPackageName() + "|");
		} catch (Exception e) {
			return false;
		}
	}
}
