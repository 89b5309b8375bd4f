// Stand-in for the Baidu map SDK's SDKInitializer: there is no map engine to start; it keeps the
// application context, which the stand-in BitmapDescriptorFactory reads resources with.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}

	/** For the other stand-ins. */
	public static Context getContext() {
		return sContext;
	}
}
