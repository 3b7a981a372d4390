/*
 * Exposes a single function to ActionScript under the name "APKExpansionFiles". getFunctions
 * builds a new map on each call, so no map is shared between calls.
 */
package com.lordeNia.apkExpansionFiles;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class APKExpansionFilesExtensionContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("APKExpansionFiles", new APKExpansionFiles());
		return functions;
	}

	@Override
	public void dispose() {
	}
}
