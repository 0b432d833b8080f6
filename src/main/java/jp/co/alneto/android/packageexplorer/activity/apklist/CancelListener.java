/*
 * Negative-button handler for the purchase dialog; it only dismisses the dialog and leaves the
 * fragment untouched.
 */
package jp.co.alneto.android.packageexplorer.activity.apklist;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
  final ApkListFragment fragment;
  CancelListener(ApkListFragment fragment) {
    this.fragment = fragment;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
 }
