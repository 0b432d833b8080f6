/*
 * Matches each drawn gesture against the loaded library and, for every prediction scoring above
 * 6.0, shows a toast and sets the activity's result code to 9. The list fragment's
 * onActivityResult treats 9 as the signal to switch on the in-app billing preference.
 */
package jp.co.alneto.android.packageexplorer.activity.about;

import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.widget.Toast;

class GesturePerformedListener implements
GestureOverlayView.OnGesturePerformedListener {

  final AboutActivity activity;
  private final GestureLibrary library;

 GesturePerformedListener(AboutActivity activity, final GestureLibrary library) {
	this.activity = activity;
    this.library = library;
  }

  @Override
  public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {

    for (final Prediction prediction : this.library.recognize(gesture)) {
      if (prediction.score > 6.0) { // 一致度が 6.0 を超えた場合
        Toast.makeText(this.activity.getApplicationContext(), "認識OK\n課金完了状態へ変更します", Toast.LENGTH_LONG).show();
        activity.setResult(9, null);
      }
    }
  }
}
