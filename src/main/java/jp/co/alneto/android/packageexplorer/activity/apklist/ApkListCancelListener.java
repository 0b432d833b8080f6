/*
 * Cancels the given InstalledAppsTask, allowing its background thread to be interrupted, when the
 * attached dialog is cancelled.
 */
package jp.co.alneto.android.packageexplorer.activity.apklist;

import android.content.DialogInterface;

class ApkListCancelListener implements DialogInterface.OnCancelListener {
	final InstalledAppsTask task;
	ApkListCancelListener(InstalledAppsTask task) {
		this.task = task;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
