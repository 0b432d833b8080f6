/*
 * Opens the XML detail dialog for a tapped layout-list row, with the Bundle built by
 * createLayoutBundle from the layoutItems entry at the tapped position.
 */
package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * リストのクリック時に呼び出されるリスナ.
 */
class XmlItemClickListener implements AdapterView.OnItemClickListener {

	final PackageLoadTask owner;


	/**
	 * コンストラクタ.
	 */
	XmlItemClickListener(PackageLoadTask i_owner) {
		owner = i_owner;
	}

	@Override
	public void onItemClick(AdapterView i_parent, View i_view, int i_position, long i_id) {
		Bundle bundle = owner.createLayoutBundle(owner.fragment.layoutItems.get(i_position));
		owner.fragment.showDetailDialog(bundle, false);
	}
}
