/*
 * Handles taps in the drawable list by looking up the tapped item's "drawable_id" resource string:
 * a value ending in ".xml" is shown as XML text through createLayoutBundle, and any other value is
 * passed by id to the detail dialog.
 */
package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * ドローアブルリストのクリック時に呼び出されるリスナ.
 */
class DrawableItemClickListener implements AdapterView.OnItemClickListener {

	final PackageLoadTask owner;


	/**
	 * コンストラクタ.
	 */
	DrawableItemClickListener(PackageLoadTask i_owner) {
		owner = i_owner;
	}

	@Override
	public void onItemClick(AdapterView i_parent, View i_view, int i_position, long i_id) {
		boolean isXml = false;
		// The looked-up value alone picks the branch; for example, a value ending in ".png" takes
		// the id branch.
		if (owner.fragment.packageResources.getString(((Integer) owner.fragment.drawableItems.get(i_position).get("drawable_id")).intValue()).endsWith(".xml")) {
			isXml = true;
		}

		if (isXml) {
			Bundle bundle = owner.createLayoutBundle(owner.fragment.drawableItems.get(i_position));
			owner.fragment.showDetailDialog(bundle, false);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("drawable", ((Integer) owner.fragment.drawableItems.get(i_position).get("drawable_id")).intValue());
			owner.fragment.showDetailDialog(bundle, true);
		}
	}
}
