/*
 * Caches one values row's container and text views as its tag.
 */
package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
	LinearLayout container;
	TextView valueText;
}
