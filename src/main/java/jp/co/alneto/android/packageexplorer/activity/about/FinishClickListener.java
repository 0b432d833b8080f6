/*
 * Closes the given AboutActivity on click, so the caller receives whatever result code it last
 * set.
 */
package jp.co.alneto.android.packageexplorer.activity.about;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
  final AboutActivity activity;
  FinishClickListener(AboutActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(View v) {
    this.activity.finish();
  }
}
