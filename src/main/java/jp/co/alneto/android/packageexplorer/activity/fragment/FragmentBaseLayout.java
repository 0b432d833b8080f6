/*
 * Activity base that chooses its content layout at creation: the v11 fragment layout on devices
 * that DeviceUtils reports as Honeycomb tablets, and the plain fragment layout otherwise.
 */
package jp.co.alneto.android.packageexplorer.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import jp.co.alneto.android.packageexplorer.R;
import jp.co.alneto.android.packageexplorer.util.DeviceUtils;

public class FragmentBaseLayout extends FragmentActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(DeviceUtils.isHoneycombTablet(getApplicationContext())){
			setContentView(R.layout.fragment_layout_v11);
		}else{
			setContentView(R.layout.fragment_layout);
		}
	}
}
