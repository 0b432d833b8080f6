package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.widget.TextView;

/**
 * The Class LayoutRowHolder.
 */
class LayoutRowHolder {

    /**
     * The nameview.
     */
    TextView nameView;

}
