// Stand-in for Adobe AIR's FREContext (AIR itself is served by no registry). The host hands it the
// app's activity and takes every status event that the extension dispatches.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext {
	private Activity activity;
	private BiConsumer<String, String> statusEvents;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/** Called by the host before it calls a function: the app's activity and where status events go. */
	public void setHost(Activity activity, BiConsumer<String, String> statusEvents) {
		this.activity = activity;
		this.statusEvents = statusEvents;
	}

	public Activity getActivity() {
		return activity;
	}

	/** Finds the id of an app resource named "type.name", such as "layout.unziperror". */
	public int getResourceId(String typeAndName) {
		String[] parts = typeAndName.split("\\.", 2);
		return activity.getResources().getIdentifier(parts[1], parts[0], activity.getPackageName());
	}

	public void dispatchStatusEventAsync(String code, String level) {
		statusEvents.accept(code, level);
	}
}
