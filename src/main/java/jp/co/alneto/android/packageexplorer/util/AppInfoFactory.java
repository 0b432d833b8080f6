/*
 * Turns a PackageManager ApplicationInfo into a PackageRecord with the uid, label, package name, a
 * 0/1 pre-install flag, the APK file's modification time and a launchable flag. The icon is left
 * null. isSystemApp queries the package again by name and tests the FLAG_SYSTEM bit.
 */
package jp.co.alneto.android.packageexplorer.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

import jp.co.alneto.android.packageexplorer.provider.PackageRecord;

public class AppInfoFactory {
	/**
	 * アプリケーション情報の元になるデータを生成します。
	 */
	public static PackageRecord createAppInfo(PackageManager pm, ApplicationInfo appInfo) {
		PackageRecord packageRecord = new PackageRecord();
		
		// uid
		packageRecord.uid = appInfo.uid;

		// アプリ名
		CharSequence labelCS = pm.getApplicationLabel(appInfo);
		// A null label leaves labelName untouched.
		if (labelCS != null) {
			packageRecord.labelName = labelCS.toString();
		}
		
		// パッケージ名
		packageRecord.packageName = appInfo.packageName;

		// プリインストールか否か
		packageRecord.preInstall = isSystemApp(pm, appInfo);

		// 更新日
		File apkFile = new File(appInfo.sourceDir);
		if (apkFile != null) {
			// File.lastModified returns 0 when the APK path does not exist or cannot be read.
			packageRecord.updateDate = apkFile.lastModified();
		}

		// 起動可能なパッケージか否か
		if (pm.getLaunchIntentForPackage(appInfo.packageName) != null) {
			// Set only when the package has a launcher entry; otherwise the field keeps whatever
			// PackageRecord gives it.
			packageRecord.launchPackage = 0x1;
		}

		// アイコンは最初は読み込まない
		packageRecord.packageIcon = null;
		
		return packageRecord;
	}

	public static int isSystemApp(PackageManager pm, ApplicationInfo appInfo) {
		try {
			PackageInfo packageInfo = pm.getPackageInfo(appInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			if (packageInfo.applicationInfo != null) {
				// Any set FLAG_SYSTEM bit gives 1. A missing package, a null applicationInfo or a
				// clear bit all end at the return of 0.
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
					return 1;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		return 0;
	}
}
