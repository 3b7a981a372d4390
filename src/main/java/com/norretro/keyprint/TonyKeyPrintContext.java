/*
 * Exposes a single function, getCertificateFingerPrint, which KeyPrintTest checks against the
 * upper-case hex SHA-1 of the app's signing certificate. getFunctions builds a fresh map on each
 * call, and dispose does nothing.
 */
package com.norretro.keyprint;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.norretro.keyprint.functions.GetCertificateFingerPrintFunction;

import java.util.HashMap;
import java.util.Map;

public class TonyKeyPrintContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("getCertificateFingerPrint", new GetCertificateFingerPrintFunction());
		return functions;
	}

	@Override
	public void dispose() {
	}
}
