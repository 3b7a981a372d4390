/*
 * Gives AIR the extension's entry point: every createContext call returns a new
 * APKExpansionFilesExtensionContext, while initialize and dispose do nothing.
 */
package com.lordeNia.apkExpansionFiles;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class APKExpansionFilesExtension implements FREExtension {

	@Override
	public FREContext createContext(String contextType) {
		return new APKExpansionFilesExtensionContext();
	}

	@Override
	public void initialize() {
	}

	@Override
	public void dispose() {
	}
}
