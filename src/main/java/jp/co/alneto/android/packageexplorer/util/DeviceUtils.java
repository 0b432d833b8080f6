/*
 * Reports whether the device runs Honeycomb, meaning API levels 11 through 13. It also reports
 * whether such a device has an extra-large screen layout.
 */
package jp.co.alneto.android.packageexplorer.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class DeviceUtils {
	public static boolean isHoneycomb() {
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
	           Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2;
	}

	@TargetApi(11)
	public static boolean isHoneycombTablet(Context context) {
	    // The mask isolates the screen-size bits, so only the XLARGE size class counts as a
	    // tablet.
	    return isHoneycomb() && (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
}
