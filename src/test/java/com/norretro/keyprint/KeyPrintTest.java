/*
 * Checks the fingerprint function through AirHost. It gives the app a known signing certificate,
 * calls getCertificateFingerPrint with no arguments, and compares the returned string with a fixed
 * upper-case hex digest.
 */
package com.norretro.keyprint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.AirHost;

@RunWith(RobolectricTestRunner.class)
public class KeyPrintTest {
	@Test
	public void returnsTheUpperCaseHexSha1OfTheSigningCertificate() throws Exception {
		AirHost.sign("certificate one".getBytes("UTF-8"));
		// Its digest holds the byte 0x0D, which keeps its leading zero.
		assertEquals("9DCCF8ACDEC50DA14CC52C8DBBC7ED86D9B5B564",
				new AirHost().call(TonyKeyPrintExtension.class.getName(), "getCertificateFingerPrint").getAsString());
	}
}
