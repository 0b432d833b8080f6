/*
 * Process-wide map from package name to a softly referenced icon, so the garbage collector can
 * reclaim icons under memory pressure.
 */
package jp.co.alneto.android.packageexplorer.activity.apklist;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class IconCache {

	private static HashMap drawableCache = new HashMap();

	public static Drawable getDrawable(String key) {
		SoftReference drawableRef = (SoftReference) drawableCache.get(key);

		// Returns null both for an unknown key and for a reference that has been cleared.
		return drawableRef != null ? (Drawable) drawableRef.get() : null;
	}

	public static void putDrawable(String key, Drawable value) {
		drawableCache.put(key, new SoftReference(value));
	}

}
