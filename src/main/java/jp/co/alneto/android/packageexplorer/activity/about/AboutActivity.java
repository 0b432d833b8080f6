/*
 * Shows the about screen: the app name with its version, two linkified URL views, an OK button
 * that closes the screen, and a gesture overlay. onCreate sets RESULT_OK first, so the caller gets
 * that code unless the gesture listener replaces it with 9 before the activity finishes. The list
 * fragment starts this screen with request code 0 and reads that result code.
 */
package jp.co.alneto.android.packageexplorer.activity.about;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.regex.Pattern;

import jp.co.alneto.android.packageexplorer.R;

  public class AboutActivity extends Activity {
	   /** アプリケーション名とバージョン情報の取得 */
	   public String getVersionLabel(final Context context){

	      final PackageManager packageManager = context.getPackageManager();
	      String versionName = "";

	      try {
	         versionName =
	              packageManager.getPackageInfo(context.getPackageName(), 0)
	                 .versionName;
	      }
	      catch (PackageManager.NameNotFoundException e) {
	         e.printStackTrace();
	      }

	      StringBuilder builder = new StringBuilder();
	      builder.append(context.getString(R.string.app_name));
	      builder.append("  ");
	      builder.append(versionName);

	      return builder.toString();

	   }
	   
	   private GestureOverlayView gestureOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because window features can't be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_activity);
		setResult(RESULT_OK, null);

		//////////////////////////////////////////////////
		/////GestureLibrary
		//////////////////////////////////////////////////
		final GestureLibrary gestureLibrary = GestureLibraries.fromRawResource(getApplicationContext(), R.raw.sample);
		// Loads the gestures from the raw resource so the listener's recognize() call has stored
		// entries to compare against.
		gestureLibrary.load();

		gestureOverlay = (GestureOverlayView) findViewById(R.id.gestureOverlayView);
		// The listener gets this activity so it can change the result code that the list screen
		// receives.
		gestureOverlay.addOnGesturePerformedListener(new GesturePerformedListener(this, gestureLibrary));
		gestureOverlay.setGestureVisible(true); // 軌跡を表示する

		Button okButton = (Button) findViewById(R.id.aboutButtonOk);
		okButton.setOnClickListener(new FinishClickListener(this));

		//////////////////////////////////////////////////
		/////AppName_Version
		//////////////////////////////////////////////////
        final TextView appNameVersionView = (TextView) findViewById(R.id.appname_version);
        appNameVersionView.setText(getVersionLabel(this));

		//////////////////////////////////////////////////
		/////URL
		//////////////////////////////////////////////////
        final TextView aboutUrlView = (TextView) findViewById(R.id.url);
        // Linkify applies the pattern to the view's text and uses the URL string from resources as
        // the scheme prefix for each match.
        Linkify.addLinks(aboutUrlView, Pattern.compile(""), getString(R.string.about_url));
        final TextView privacyUrlView = (TextView) findViewById(R.id.privacy_policy_url);
        Linkify.addLinks(privacyUrlView, Pattern.compile(""), getString(R.string.privacy_policy_url));
    }
}
