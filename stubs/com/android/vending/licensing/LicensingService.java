// Stand-in for Google Play's licensing service, a licence server that can't be had here. It always
// refuses: every check is answered NOT_LICENSED, with no signed data, in every run and test.
package com.android.vending.licensing;

public final class LicensingService {
	public static final int LICENSED = 0x0;
	public static final int NOT_LICENSED = 0x1;

	public interface Listener {
		void verifyLicense(int responseCode, String signedData, String signature);
	}

	public static void checkLicense(long nonce, String packageName, Listener listener) {
		listener.verifyLicense(NOT_LICENSED, null, null);
	}
}
