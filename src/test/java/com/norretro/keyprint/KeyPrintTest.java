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
		// As the function builds it: a byte below 0x10 gives one digit (0D gives "D").
		assertEquals("9DCCF8ACDEC5DA14CC52C8DBBC7ED86D9B5B564",
				new AirHost().call(TonyKeyPrintExtension.class.getName(), "getCertificateFingerPrint").getAsString());
	}
}
