/*
 * Returns to the AIR caller the SHA-1 fingerprint of the app's own first signing certificate as
 * uppercase hex, ignoring any arguments. It looks up its package with signatures, hashes the first
 * certificate's bytes, hex-encodes the digest and wraps the string in an FREObject; if the
 * algorithm, package lookup or object creation fails, the stack trace is printed and null is
 * returned.
 */
package com.norretro.keyprint.functions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class GetCertificateFingerPrintFunction implements FREFunction {

	public static final String TAG = "GetCertificateFingerPrintFunction";

	 @Override
	 public FREObject call(FREContext context, FREObject[] args) {
	  Activity activity = context.getActivity();
	  Context appContext =  activity.getApplicationContext();
	  
	  PackageManager pm  = appContext.getPackageManager();
	  String packageName = appContext.getPackageName();
	  int flags = PackageManager.GET_SIGNATURES;
	  
	  String fingerprint = "";
	  FREObject result = null;
	  
	try {
	  PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
	  Signature[] signatures = packageInfo.signatures;
	  byte[] cert = signatures[0].toByteArray();
	  MessageDigest md = MessageDigest.getInstance("SHA1");
		md.update(cert);
		
		byte[] digest = md.digest();
	    // A 20-byte SHA-1 digest gives 40 hex characters, two per byte.
	    for (byte b : digest) {
	    	// & 0xff turns the signed byte into 0..255, so byte -1 becomes "ff", not "-1"; %02x keeps
	    	// the leading zero of a byte below 0x10.
	        fingerprint += String.format("%02x", b & 0xff);
	    }
	    
	    Log.d("KEY lower", fingerprint);
	    // Locale.ENGLISH keeps the letters a-f mapping to A-F whatever the device locale is.
	    fingerprint = fingerprint.toUpperCase(Locale.ENGLISH);
	    Log.d("KEY", fingerprint);
	    result = FREObject.newObject(fingerprint);
	    
	} catch (NoSuchAlgorithmException e) {
		e.printStackTrace();
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}catch (FREWrongThreadException e) {
		e.printStackTrace();
	}
	    
		// Stays null when a caught exception cut the try block short.
		return result;
	}
 
}
