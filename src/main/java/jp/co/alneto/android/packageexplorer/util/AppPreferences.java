/*
 * Reads and writes app settings in one private SharedPreferences file named
 * app_shared_preferences. The sort order, pre-install filter, in-app billing, debug mode and
 * billing-restore flags are stored there under keys taken from string resources. The file handle
 * is cached in a static field shared by every instance. Getters fall back to 0 or false when a key
 * was never written. Setters write synchronously with commit and always return false.
 */
package jp.co.alneto.android.packageexplorer.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import jp.co.alneto.android.packageexplorer.R;

public class AppPreferences {
	/**
	 * Filled by the first Context passed in; later calls reuse it and ignore their own context.
	 */
	private static SharedPreferences preferences = null;
	private static SharedPreferences getPreferences(Context context) {
		if (preferences == null) {
			preferences = context.getSharedPreferences("app_shared_preferences", Activity.MODE_PRIVATE);
		}

		return preferences;
	}
	/**
	 * ソート順を取得します。
	 * 
	 * @param context コンテキスト
	 * @return ソート順
	 */
	public int getSortOrder(Context context) {
		SharedPreferences preferences = getPreferences(context);

		// Returns 0 until setSortOrder has stored a value.
		return preferences.getInt(context.getString(R.string.pref_sort_key), 0) ;
	}

	public boolean setSortOrder(Context context, int sort) {
		SharedPreferences settings = getPreferences(context);
		Editor editor = settings.edit();
		editor.putInt(context.getString(R.string.pref_sort_key), sort);
		// commit blocks until the value is written; its success result is not passed back, since
		// the method returns false.
		editor.commit();

		return false;
	}

	public boolean setPreInstall(Context context, boolean preFlag) {
		SharedPreferences settings = getPreferences(context);
		Editor editor = settings.edit();
		editor.putBoolean(context.getString(R.string.pref_pre_install_key), preFlag);
		editor.commit();

		return false;
	}

	/**
	 * Returns a boxed Boolean that is never null, because the default false is used when the key
	 * is absent.
	 */
	public Boolean getPreInstall(Context context) {
		SharedPreferences settings = getPreferences(context);

		return settings.getBoolean(context.getString(R.string.pref_pre_install_key), false);
	}

	public boolean setInAppBilling(Context context, boolean flag) {
		SharedPreferences settings = getPreferences(context);
		Editor editor = settings.edit();
		editor.putBoolean(context.getString(R.string.pref_in_app_billing_key), flag);
		editor.commit();

		return false;
	}

	public Boolean getInAppBilling(Context context) {
		SharedPreferences settings = getPreferences(context);

		return settings.getBoolean(context.getString(R.string.pref_in_app_billing_key), false);
	}

	public boolean setDebugMode(Context context, boolean flag) {
		SharedPreferences settings = getPreferences(context);
		Editor editor = settings.edit();
		editor.putBoolean(context.getString(R.string.pref_debug_mode_key), flag);
		editor.commit();

		return false;
	}

	public Boolean getDebugMode(Context context) {
		SharedPreferences settings = getPreferences(context);

		return settings.getBoolean(context.getString(R.string.pref_debug_mode_key), false);
	}

	public boolean setInAppBillingRestore(Context context, boolean flag) {
		SharedPreferences settings = getPreferences(context);
		Editor editor = settings.edit();
		editor.putBoolean(context.getString(R.string.pref_in_app_billing_restore_key), flag);
		editor.commit();

		return false;
	}
}
