/*
 * Handles a pick in the sort dialog. The chosen index becomes both the dialog's checked item and
 * the active sort mode, and is saved as the preferred order; the cursor and label are then
 * rebuilt, so index 2 queries with sort 2 and shows the third label.
 */
package jp.co.alneto.android.packageexplorer.activity.apklist;

import android.content.DialogInterface;

import jp.co.alneto.android.packageexplorer.R;
import jp.co.alneto.android.packageexplorer.util.AppPreferences;

class SortChoiceListener implements android.content.DialogInterface.OnClickListener {

	final ApkListFragment fragment;

	SortChoiceListener(ApkListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	this.fragment.sortChoice = which;
	AppPreferences preference = new AppPreferences();
	preference.setSortOrder(this.fragment.getActivity(), which);
    this.fragment.sortMode = which;
    // カーソルの再取得
    this.fragment.reloadCursor(this.fragment.showAll, this.fragment.sortMode);
    // ラベル更新
	final String[] sortList=
	 this.fragment.getResources().getStringArray(R.array.apklist_sort);
	this.fragment.sortLabelView.setText(sortList[this.fragment.sortMode]);
	// ダイアログを消す
	dialog.dismiss();
	}
}
