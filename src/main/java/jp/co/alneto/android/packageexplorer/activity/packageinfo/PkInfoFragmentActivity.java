/*
 * Hosts a PackageInfoFragment that fills the content area and receives the launching intent's
 * extras as its arguments. The Back key is routed to that fragment: while it reports a path depth
 * above zero, Back navigates up one level instead of leaving the activity.
 */
package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.os.Bundle;
import android.view.KeyEvent;

public class PkInfoFragmentActivity extends android.support.v4.app.FragmentActivity{

	private PackageInfoFragment packageInfoFragment;
	/**
	 * 戻る ボタン/キーのイベントハンドラーです。
	 * リアルボタンを押下した場合に処理を行います。
	 */
	@Override
	 public boolean dispatchKeyEvent(KeyEvent event) {
	  try {
	      // Only key-down events are examined; key-up events always go to the default handling.
	      if (event.getAction() == KeyEvent.ACTION_DOWN) {
	          switch (event.getKeyCode()) {
	              case KeyEvent.KEYCODE_BACK: {
	          		// Without the fragment, Back finishes directly.
	          		if(packageInfoFragment == null){
	          			finish();
	          			return true;
	          		}
	              	// At depth 0 the switch breaks, and the event falls through to the default
	              	// Back handling.
	              	if (packageInfoFragment.getPathDepth() > 0) {
	    				packageInfoFragment.navigateUp();
	    				return true;
	                }
	                break;
	              }
	          }
	      }

	  } catch (Exception e) {
	      // 異常が発生した場合は通常のキー処理に任せる
	  }
	  return super.dispatchKeyEvent(event);
	 }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is created and added only on first creation; after recreation the
		// restored one is looked up.
		if(savedInstanceState == null) {
		packageInfoFragment = new PackageInfoFragment();
		packageInfoFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction()
			.add(android.R.id.content, packageInfoFragment)
			.commit();
		} else {
		packageInfoFragment = (PackageInfoFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
	}
}
