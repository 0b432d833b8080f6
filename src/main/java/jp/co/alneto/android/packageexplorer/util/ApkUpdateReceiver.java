/*
 * Keeps the app's package list in step with package broadcasts. When a package is removed, it
 * deletes the stored records that share the broadcast's uid. When a package is added or replaced,
 * it scans the installed applications for that uid, builds records through AppInfoFactory and
 * inserts them. A NullPointerException anywhere in the handling is swallowed, including the one
 * thrown when the action is null.
 */
package jp.co.alneto.android.packageexplorer.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.alneto.android.packageexplorer.provider.PackageListClient;
import jp.co.alneto.android.packageexplorer.provider.PackageRecord;

public class ApkUpdateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				// A missing EXTRA_UID is read as uid 0, and both the check and the delete use that
				// same value.
				boolean has = PackageListClient.hasPackages(context, intent.getIntExtra(Intent.EXTRA_UID, 0));
				if (has ) {
					PackageListClient.deleteByUid(context, intent.getIntExtra(Intent.EXTRA_UID, 0));
				}
			} else if (Intent.ACTION_PACKAGE_ADDED.equals(action) || action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
				PackageManager packageManager = context.getPackageManager();
				// GET_UNINSTALLED_PACKAGES also lists packages that were uninstalled but kept
				// their data.
				List<ApplicationInfo> applications = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
				ArrayList<PackageRecord> packageList = new ArrayList<PackageRecord>();
				for (ApplicationInfo applicationInfo : applications) {
					int extraUid = intent.getIntExtra(Intent.EXTRA_UID, 0);
					// Several packages can share one uid, so the list may hold more than one
					// record; if none match, an empty list is passed to insertPackages.
					if (applicationInfo.uid == extraUid) {
						PackageRecord appData = AppInfoFactory.createAppInfo(packageManager, applicationInfo);
						packageList.add(appData);
					}
				}
				PackageListClient.insertPackages(context, packageList);
			}
		} catch (NullPointerException e) {
			// ignore
		}
	}
}
