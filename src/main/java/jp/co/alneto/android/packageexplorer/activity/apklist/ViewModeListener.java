/*
 * Handles a pick in the view dialog: index 0 shows all applications, 1 shows third-party only, and
 * any other index keeps the current flag. The install count is refreshed, the choice is saved, and
 * the list is requeried with the current sort.
 */
package jp.co.alneto.android.packageexplorer.activity.apklist;

import android.content.DialogInterface;

import jp.co.alneto.android.packageexplorer.util.AppPreferences;

class ViewModeListener implements DialogInterface.OnClickListener {
	  final ApkListFragment fragment;

	  ViewModeListener(ApkListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	switch (which) {
	   case 0:
		this.fragment.showAll = true;
	    break;
	   case 1:
		this.fragment.showAll = false;
	    break;
	   default:
	    break;
	}

	this.fragment.updateInstallCount();
	new AppPreferences().setPreInstall(this.fragment.getActivity(), this.fragment.showAll);
	this.fragment.reloadCursor(this.fragment.showAll, this.fragment.sortMode);
	dialog.dismiss();
	}
}
