/*
 * Opens the XML detail dialog for a tapped values-list row, with the Bundle built by
 * createLayoutBundle from the row at that position.
 */
package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * リストのクリック時に呼び出されるリスナ.
 */
class LayoutItemClickListener implements AdapterView.OnItemClickListener {

	final PackageLoadTask owner;


	/**
	 * コンストラクタ.
	 */
	LayoutItemClickListener(PackageLoadTask i_owner) {
		owner = i_owner;
	}

	@Override
	public void onItemClick(AdapterView i_parent, View i_view, int i_position, long i_id) {
		// Rows whose "layout" entry is the empty string are ignored, and every row map needs a
		// non-null "layout" value.
		if (!owner.fragment.valueItems.get(i_position).get("layout").toString().equals("")) {
			Bundle bundle = owner.createLayoutBundle(owner.fragment.valueItems.get(i_position));
			owner.fragment.showDetailDialog(bundle, false);
		}
	}
}
