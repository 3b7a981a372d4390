/*
 * Serves as the AIR native extension entry point: every context request gets a new
 * TonyKeyPrintContext regardless of the requested type, and lifecycle calls are logged.
 */
package com.norretro.keyprint;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class TonyKeyPrintExtension implements FREExtension
{
	public static final String TAG = "VolumeExtension";
	
	public static Context appContext;
	public static FREContext extensionContext;
	  
	@Override
	public FREContext createContext(String pContextType) {
		return new TonyKeyPrintContext();
	}
 
	@Override
	public void initialize() {
		Log.d(TAG, "Extension initialized.");
	}

	@Override
	public void dispose() {
		Log.d(TAG, "Extension disposed.");
		// Drops the shared static references on dispose.
		appContext = null;
		extensionContext = null;
	}

}
