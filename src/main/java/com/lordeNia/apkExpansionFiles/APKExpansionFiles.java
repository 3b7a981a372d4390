/*
 * An AIR native-extension function that configures and starts the expansion-file download. It
 * keeps the calling context in a static field, copies the string arguments into static fields on
 * the downloader service and activity, and chooses the patch or the main-only setup. It then
 * starts the downloader activity and returns nothing, so results reach ActionScript only as status
 * events sent later through the stored context.
 */
package com.lordeNia.apkExpansionFiles;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.welnora.expansion.downloader.APKDownloaderActivity;
import com.welnora.expansion.downloader.APKDownloaderService;

public class APKExpansionFiles implements FREFunction {
	
	/************* Global Variable Used In APKExpansionFiles Extension *************/		
	public static APKExpansionFilesExtensionContext extensionContext;

	/******************* Overriding Call Method Of FREFunction Class *******************/
	/* Method calls Appropriate Mentioned Method On Request From AS File on demand */
	@Override
	public FREObject call(FREContext context, FREObject[] args)  {	
		
		// Stored statically so the unzip thread can later dispatch the COMPLETE event; it is set
		// before the activity is started.
		extensionContext = (APKExpansionFilesExtensionContext) context;
	
		try {			    		        	
			// Arguments arrive as strings in a fixed order: key, version code, size, unzip flag
			// and output folder, each parsed as needed, e.g. "3" becomes versionCode 3.
			APKDownloaderService.BASE64_PUBLIC_KEY = args[0].getAsString();
			APKDownloaderActivity.versionCode = Integer.parseInt(args[1].getAsString());
			APKDownloaderActivity.size = Long.parseLong(args[2].getAsString());	
			// parseBoolean yields true only for "true" in any letter case; any other text gives
			// false.
			APKDownloaderActivity.mainUnzip = Boolean.parseBoolean(args[3].getAsString());
			APKDownloaderActivity.outputFolder = args[4].getAsString();
			
			// An empty string at index 5 or 6 leaves the earlier field value in place.
			if (args[5].getAsString().length() != 0)
				APKDownloaderActivity.versionCode2 = Integer.parseInt(args[5].getAsString());			
			if (args[6].getAsString().length() != 0)
				APKDownloaderActivity.size2 = Long.parseLong(args[6].getAsString());	
			APKDownloaderActivity.patchUnzip = Boolean.parseBoolean(args[7].getAsString());
						
			
			// Patch mode needs both the patch version (index 5) and the patch size (index 6); if
			// either is empty, only the main file is set up.
			if ((args[5].getAsString().length() != 0) && (args[6].getAsString().length() != 0)) { // Patch Files
				APKDownloaderActivity.patchFile = true; 
				APKDownloaderActivity.changeXAPKFile2();
			} else {
				APKDownloaderActivity.changeXAPKFile(); 				
			}		
		
		// Exceptions
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		
		Log.e("AIR_APKExpansionFiles", "GetDeviceInformationFunction called"); 
		try {
			// This runs even when one of the caught FRE exceptions stopped the parsing above.
			Activity a = extensionContext.getActivity();			
			Intent myIntent = new Intent(a, APKDownloaderActivity.class);       
			// CLEAR_TOP reuses a running downloader activity and clears the activities above it
			// instead of stacking another copy.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			myIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);		
			a.startActivity(myIntent);
		} catch(Exception e) { 			
		}
        return null;		
	}

}
